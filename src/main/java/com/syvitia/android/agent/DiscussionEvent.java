package com.syvitia.android.agent;

import android.content.Context;

import com.syvitia.android.util.MLog;
import com.syvitia.libstatistics.event.BaseEvent;

/**
 * A community event, reported as soon as it happens; the outcome is only logged.
 */
abstract class DiscussionEvent extends BaseEvent {

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public void failed(Context context, String msg) {
        MLog.e(getClass().getSimpleName(), "report failed: " + msg);
    }

    @Override
    protected void success(Context context) {
        MLog.d(getClass().getSimpleName(), "reported");
    }
}
