/*
 * Statistics event for time spent in the community browser: the caller supplies the duration, and
 * getBody writes it as a number under usedTime alongside the event name.
 */
package com.syvitia.android.agent;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * How long, in seconds, the community browser was open.
 */
public class TagUsedTimeForDiscussionEvent extends DiscussionEvent {
    private final long usedTime;

    public TagUsedTimeForDiscussionEvent(long usedTime) {
        this.usedTime = usedTime;
    }

    @Override
    protected String getBody(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("event", "used_time_for_discussion");
        body.addProperty("usedTime", usedTime);
        return body.toString();
    }
}
