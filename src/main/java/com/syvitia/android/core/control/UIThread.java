package com.syvitia.android.core.control;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers work on the main thread.
 */
public class UIThread {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
