package com.syvitia.android.core.model;

/**
 * New-message flags: 1 when there is a new message, 0 when not.
 */
public class NewMessageModel {
    public int gameNewStatus;
    public int snsNewStatus;
}
