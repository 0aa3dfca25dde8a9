/*
 * Sends report text as a POST over one lazily created OkHttpClient with a 5-second connect
 * timeout. With no network, onFailure is called at once with a null Call and the report is not
 * counted. Otherwise the report is counted and then queued, and OkHttp calls the callback on its
 * own thread.
 */
package com.syvitia.libstatistics.network;

import android.content.Context;

import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtility {
    private static final MediaType MEDIA_TYPE =
            MediaType.parse("text/x-markdown; charset=utf-8");
    private static OkHttpClient client = null;
    private static ExecutorService executor = null;
    /**
     *
     * @param body 上报的数据
     * @param url 对应的url
     */
    public static void post(Context context, String body, String url, Callback callback) {
        if (WeGamersUtil.getNetWorkType(context) == 0) {//无网络 直接返回失败
            callback.onFailure(null, new IOException("NetWorkError"));
            return;
        }
        MLog.d("HttpUtility", body);
        ReportCounter.getInstance().countReport(context);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, body);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        OkHttpClient okHttpClient = getClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }
    /**
     * Double-checked locking builds the client once; a Dispatcher backed by executor replaces the
     * default one only when executor is set.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpUtility.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.dispatcher(new Dispatcher());
                    builder.connectTimeout(5, TimeUnit.SECONDS);
                    if (executor != null) {
                        builder.dispatcher(new Dispatcher(executor));
                    }
                    client = builder.build();
                }
            }
        }
        return client;
    }
}
