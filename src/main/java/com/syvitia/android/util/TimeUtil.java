package com.syvitia.android.util;

public class TimeUtil {

    /** Seconds since the epoch. */
    public static long getCurrUnixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
