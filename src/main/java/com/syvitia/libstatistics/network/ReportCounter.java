package com.syvitia.libstatistics.network;

import android.content.Context;

import com.syvitia.libstatistics.storage.PreferencesHelper;

public class ReportCounter {
    private static ReportCounter instance = new ReportCounter();
    private ReportCounter() {
    }
    /**
     * The lock covers only the lookup, not the read-and-increment in the methods below.
     */
    public  static synchronized ReportCounter getInstance() {
        return instance;
    }
    /**
     * Incremented only after the network check passes. Offline attempts still reach countFailure
     * through BaseEvent, so failures can exceed reports.
     */
    public void countReport(Context context) {
        int number = PreferencesHelper.getInt(context, "report_number", 0);
        number++;
        PreferencesHelper.putInt(context, "report_number", number);
    }
    public void countFailure(Context context) {
        int number = PreferencesHelper.getInt(context, "report_fail_number", 0);
        number++;
        PreferencesHelper.putInt(context, "report_fail_number", number);
    }
}
