/*
 * Pairs a ResultCallback with the recycler taken from it: wrap creates the holder and registers
 * it, and release unregisters it and hands the callback back once.
 */
package com.syvitia.recycler;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.callback.ResultCallback;

public class CallbackHolder<T> {
    private ResultCallback<T> callback = null;
    private Handler handler;
    private ApiRecycler recycler;

    public CallbackHolder(ResultCallback<T> resultCallback, ApiRecycler apiRecycler) {
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = resultCallback;
        this.recycler = apiRecycler;
    }

    public static <T> CallbackHolder<T> wrap(ResultCallback<T> resultCallback) {
        if (resultCallback != null) {
            ApiRecycler recycler = resultCallback.getRecycler();
            CallbackHolder<T> callbackHolder = new CallbackHolder<>(resultCallback, recycler);
            if (recycler != null) {
                recycler.register(callbackHolder);
            }
            return callbackHolder;
        }
        return null;
    }

    /**
     * The first release clears the callback, so any later call returns null and does not
     * unregister again; with no recycler, the callback is still returned and cleared.
     */
    public ResultCallback<T> release() {
        if (!(this.recycler == null || this.callback == null)) {
            this.recycler.unregister(this);
            this.recycler = null;
        }
        ResultCallback<T> resultCallback = this.callback;
        this.callback = null;
        return resultCallback;
    }
}
