package com.syvitia.android.core.net;

import com.syvitia.android.core.model.BaseModel;
import com.syvitia.callback.ResultCallback;
import com.syvitia.recycler.CallbackHolder;

/**
 * Holds the callback in its recycler until the answer arrives, then hands it on once.
 */
public class WgSubscriber<T> {
    /** Code given to the callback when the call failed before the server answered. */
    public static final int CODE_FAILED = -1;
    private final CallbackHolder<T> holder;

    public WgSubscriber(ApiCallBack<T> apiCallBack) {
        holder = CallbackHolder.wrap(apiCallBack);
    }

    public void onNext(BaseModel<T> baseModel) {
        if (baseModel == null) {
            deliver(CODE_FAILED, "empty answer", null);
        } else {
            deliver(baseModel.getCode(), baseModel.getMsg(), baseModel.getObj());
        }
    }

    public void onError(Throwable e) {
        deliver(CODE_FAILED, String.valueOf(e.getMessage()), null);
    }

    private void deliver(int code, String msg, T obj) {
        ResultCallback<T> callback = holder == null ? null : holder.release();
        if (callback != null) {
            callback.onResult(code, msg, obj);
        }
    }
}
