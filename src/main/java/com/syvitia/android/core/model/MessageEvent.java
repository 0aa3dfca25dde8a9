package com.syvitia.android.core.model;

/**
 * Sent by the service to the game (as JSON) and to the browser (on EventBus).
 */
public class MessageEvent {
    public NoticeModel noticeMsg;
    public boolean isHasGameNewMsg;
    public boolean isHasSnsNewMsg;
}
