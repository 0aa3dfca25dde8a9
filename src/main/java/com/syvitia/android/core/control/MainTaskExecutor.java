package com.syvitia.android.core.control;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for the whole SDK, shared by every instance.
 */
public class MainTaskExecutor implements ThreadExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
