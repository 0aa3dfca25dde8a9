/*
 * Gives BrowserWebActivity's launcher this subclass as the activity to start; the short overload
 * passes a null url and a null notice.
 */
package com.syvitia.android;

import android.content.Context;

/**
 * BrowserWebActivity in the process of WeGamersServiceForProcess.
 */
public class BrowserWebActivityForProcess extends BrowserWebActivity {

    static void startBrowserWebActivity(Context from) {
        startBrowserWebActivity(from, null, null);
    }

    static void startBrowserWebActivity(Context from, String url, String noticeJson) {
        startBrowserWebActivity(from, url, noticeJson, BrowserWebActivityForProcess.class);
    }
}
