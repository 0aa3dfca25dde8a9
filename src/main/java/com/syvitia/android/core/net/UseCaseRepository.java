/*
 * Builds the community server's requests as Callables that send nothing until run. Each public
 * method fixes a path plus its query pairs or form, and the shared call helper returns a Callable.
 * When run, that Callable issues the request with one shared OkHttp client and parses the JSON
 * body into a BaseModel of the requested type. Only getLogin posts a form; the others are GETs
 * with their arguments as query parameters. The request goes out on whichever thread runs the
 * Callable.
 */
package com.syvitia.android.core.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WhiteUrlList;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The community server's calls. Each method only prepares its call; Runner runs it off the main
 * thread, and the JSON answer becomes a BaseModel.
 */
public class UseCaseRepository {
    /**
     * One client for all instances, so connections are pooled across calls; a connect over 10 s or
     * a read gap over 15 s fails the call with an exception.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final String url;
    private final Gson gson = new Gson();

    /**
     * The context is not kept, only the base url.
     */
    public UseCaseRepository(Context context, String url) {
        // Paths are joined to the base url by plain concatenation, so a trailing slash on the base
        // gives a doubled slash before api.
        this.url = url;
    }

    public Callable<BaseModel<LoginModel>> getLogin(Map<String, Object> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is sent as its String.valueOf text: a null value becomes the text null,
            // and 42 becomes the text 42.
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return call("/api/login", form.build(), LoginModel.class);
    }

    public Callable<BaseModel<TokenModel>> checkToken(String accessToken) {
        return call("/api/token/check", null, TokenModel.class, "accessToken", accessToken);
    }

    public Callable<BaseModel<NoticeModel>> checkNewNoticeMessage(String uin, String gameId, String sdkId,
                                                                  String lang, String deviceId) {
        return call("/api/notice/new", null, NoticeModel.class, "uin", uin, "gameId", gameId,
                "sdkId", sdkId, "lang", lang, "deviceId", deviceId);
    }

    public Callable<BaseModel<NewMessageModel>> checkNewMessage(String uin, String gameId, String gameAccountId,
                                                                String sdkId) {
        return call("/api/message/new", null, NewMessageModel.class, "uin", uin, "gameId", gameId,
                "gameAccountId", gameAccountId, "sdkId", sdkId);
    }

    public Callable<BaseModel<List<WhiteUrlList>>> getWhiteUrlList() {
        // The object type is List of WhiteUrlList, so the helper parses BaseModel of that list,
        // while the other calls pass a plain class.
        return call("/api/whiteurl/list", null, TypeToken.getParameterized(List.class, WhiteUrlList.class).getType());
    }

    /**
     * A GET with the query pairs, or a POST of the form when there is one. A bad url, a failed
     * connection or an HTTP error status all end in an exception that Runner hands on.
     */
    private <T> Callable<BaseModel<T>> call(final String path, final FormBody form, Type objType,
                                            final String... query) {
        // The full generic type is built once, when the call is prepared, for example BaseModel of
        // NoticeModel for checkNewNoticeMessage, so Gson fills obj with that class rather than a
        // map.
        final Type type = TypeToken.getParameterized(BaseModel.class, objType).getType();
        return new Callable<BaseModel<T>>() {
            @Override
            public BaseModel<T> call() throws Exception {
                // HttpUrl.get throws IllegalArgumentException for a url it cannot parse; the
                // exception leaves call() and reaches Runner's catch.
                HttpUrl.Builder httpUrl = HttpUrl.get(url + path).newBuilder();
                // Query holds flattened name and value pairs read two at a time; for checkToken, i
                // = 0 reads the name accessToken and then its value.
                for (int i = 0; i < query.length; i += 2) {
                    httpUrl.addQueryParameter(query[i], query[i + 1]);
                }
                Request.Builder request = new Request.Builder().url(httpUrl.build());
                // Without a form the builder keeps its default GET.
                if (form != null) {
                    request.post(form);
                }
                // The try-with-resources closes the response and its body on every path, including
                // the status exception.
                try (Response response = CLIENT.newCall(request.build()).execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status such as 404 becomes an IOException with the message
                        // HTTP 404, which WgSubscriber passes on as the failure message.
                        throw new IOException("HTTP " + response.code());
                    }
                    // An empty body makes Gson return null, which Runner passes to onNext and
                    // WgSubscriber reports as an empty answer.
                    return gson.fromJson(response.body().charStream(), type);
                }
            }
        };
    }
}
