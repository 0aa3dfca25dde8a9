package com.syvitia.android.core.net;

import com.syvitia.callback.ResultCallback;
import com.syvitia.recycler.ApiRecycler;

/**
 * A server call's answer: code 1 with its object, or another code and no object.
 */
public abstract class ApiCallBack<T> extends ResultCallback<T> {

    public ApiCallBack(ApiRecycler apiRecycler) {
        super(apiRecycler);
    }

    @Override
    public void onResult(int code, T result) {
        onResult(code, null, result);
    }
}
