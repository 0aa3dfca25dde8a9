/*
 * Keeps two persistent totals in shared preferences, one for posts attempted and one for failed
 * uploads, each raised by one per call through a single shared instance.
 */
package com.syvitia.libstatistics.network;

import android.content.Context;

import com.syvitia.libstatistics.storage.PreferencesHelper;

public class ReportCounter {
    private static ReportCounter instance = new ReportCounter();
    private ReportCounter() {
    }
    /**
     * The methods below hold the same lock, so each read-and-increment is counted whole.
     */
    public  static synchronized ReportCounter getInstance() {
        return instance;
    }
    /**
     * HttpUtility.post calls this just before each request is queued; BaseEvent's callbacks count
     * failures separately.
     */
    public synchronized void countReport(Context context) {
        int number = PreferencesHelper.getInt(context, "report_number", 0);
        number++;
        PreferencesHelper.putInt(context, "report_number", number);
    }
    public synchronized void countFailure(Context context) {
        int number = PreferencesHelper.getInt(context, "report_fail_number", 0);
        number++;
        PreferencesHelper.putInt(context, "report_fail_number", number);
    }
}
