package com.syvitia.android.agent;

import android.content.Context;

import com.google.gson.JsonObject;
import com.syvitia.android.util.MLog;
import com.syvitia.libstatistics.event.BaseEvent;

/**
 * How long, in seconds, the community browser was open.
 */
public class TagUsedTimeForDiscussionEvent extends BaseEvent {
    private final long usedTime;

    public TagUsedTimeForDiscussionEvent(long usedTime) {
        this.usedTime = usedTime;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    protected String getBody(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("event", "used_time_for_discussion");
        body.addProperty("usedTime", usedTime);
        return body.toString();
    }

    @Override
    public void failed(Context context, String msg) {
        MLog.e("TagUsedTimeForDiscussionEvent", "report failed: " + msg);
    }

    @Override
    protected void success(Context context) {
        MLog.d("TagUsedTimeForDiscussionEvent", "reported");
    }
}
