/*
 * Base for API result callbacks: subclasses must implement the two-argument onResult, the
 * three-argument form does nothing unless overridden, and the recycler is kept for
 * CallbackHolder.wrap.
 */
package com.syvitia.callback;

import com.syvitia.recycler.ApiRecycler;

public abstract class ResultCallback<T> {
    private ApiRecycler mApiRecycler;

    public abstract void onResult(int code, T result);

    public void onResult(int code, String message, T result) {
    }

    public ResultCallback(ApiRecycler apiRecycler) {
        this.mApiRecycler = apiRecycler;
    }

    public ApiRecycler getRecycler() {
        return this.mApiRecycler;
    }
}
