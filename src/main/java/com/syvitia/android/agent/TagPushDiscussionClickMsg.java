/*
 * Reports a click on a notice as a statistics event: onEvent wraps the notice and passes it to the
 * agent's report, and getBody writes the event name, target url and content as JSON.
 */
package com.syvitia.android.agent;

import android.content.Context;

import com.google.gson.JsonObject;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.libstatistics.IggAgent;

/**
 * The player opened the browser from a notice.
 */
public class TagPushDiscussionClickMsg extends DiscussionEvent {
    private final NoticeModel notice;

    /**
     * Private, so events are created only through onEvent.
     */
    private TagPushDiscussionClickMsg(NoticeModel notice) {
        this.notice = notice;
    }

    public static void onEvent(NoticeModel notice) {
        IggAgent.getInstance().report(new TagPushDiscussionClickMsg(notice));
    }

    @Override
    protected String getBody(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("event", "push_discussion_click");
        // A null url or content is written as JSON null.
        body.addProperty("targetUrl", notice.targetUrl);
        body.addProperty("content", notice.content);
        return body.toString();
    }
}
