/*
 * Bridges a blocking server call to the main thread. execute schedules the call on the thread
 * executor, and its result or thrown exception is posted through UIThread to the subscriber's
 * onNext or onError. The subscriber is therefore touched only on the main thread, and once per
 * execution. execute returns at once, so callers must not expect a result when it returns.
 */
package com.syvitia.android.core.control;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.net.WgSubscriber;

import java.util.concurrent.Callable;

/**
 * Runs a server call on the executor's threads and hands its answer, or its failure, to the
 * subscriber on the main thread.
 */
public class Runner {
    private final ThreadExecutor threadExecutor;
    private final UIThread uiThread;

    public Runner(ThreadExecutor threadExecutor, UIThread uiThread) {
        this.threadExecutor = threadExecutor;
        this.uiThread = uiThread;
    }

    public <T> void execute(final Callable<BaseModel<T>> call, final WgSubscriber<T> subscriber) {
        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread; a null result still goes to onNext, where
                    // WgSubscriber turns it into an empty-answer failure.
                    final BaseModel<T> result = call.call();
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onNext(result);
                        }
                    });
                } catch (final Exception e) {
                    // The caught exception is final so the posted runnable can hand it to onError
                    // later on the main thread.
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onError(e);
                        }
                    });
                }
            }
        });
    }
}
