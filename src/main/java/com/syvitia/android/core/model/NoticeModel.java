/*
 * A notice from the server: its text, an image url and the url it opens.
 */
package com.syvitia.android.core.model;

public class NoticeModel {
    public String content;
    public String imgUrl;
    public String targetUrl;
}
