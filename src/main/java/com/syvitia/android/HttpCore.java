/*
 * Provides network calls for login, token checks, notice and message polling, and a URL
 * allow-list, plus shared-preference storage for the login record and unread-dot flags. init must
 * run first: it picks the base URL, keeps the application context, and builds the repository and
 * the Runner that every request goes through. Without it, methods return early or catch
 * NoInitException. Requests run asynchronously, with results reaching the caller's ApiCallBack
 * through WgSubscriber. The login record is stored as Gson JSON under key_login_json and read back
 * on each use, so that stored copy is the state shared between login, checkToken and the polling
 * methods.
 */
package com.syvitia.android;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.Runner;
import com.syvitia.android.core.control.UIThread;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.model.WhiteUrlList;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.core.net.UseCaseRepository;
import com.syvitia.android.core.net.WgSubscriber;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.recycler.DefaultApiRecycler;
import com.syvitia.libstatistics.IggAgent;
import com.syvitia.libstatistics.storage.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HttpCore {
    public static final String HTTP_URL_DEV = "http://10.0.2.128:9191";
    public static final String HTTP_URL_OUT = "https://api.community.example";
    public static final String HTTP_URL_QA = "http://10.0.2.56:9191";
    private static final String TAG = "HttpCore";
    private static volatile HttpCore instance;
    private Context mContext;
    private String mWebUrl;
    private UseCaseRepository useCaseRepository;
    private Runner runner;
    private ArrayList<String> whiteUrlList;

    public Context getAppContext() {
        return this.mContext;
    }

    public String getWebUrl() {
        return this.mWebUrl;
    }

    /**
     * A non-empty url overrides the URL chosen from netServer.
     */
    public void init(Context context, WegamersSDK.NET_SERVER netServer, String url) {
        this.mWebUrl = getHttpUrl(netServer);
        if (!TextUtils.isEmpty(url)) {
            this.mWebUrl = url;
        }
        this.mContext = WeGamersUtil.getAppContext(context);
        this.useCaseRepository = new UseCaseRepository(this.mContext, this.mWebUrl);
        this.runner = new Runner(new MainTaskExecutor(), new UIThread());
    }

    /**
     * DEV and QA map to their own constants; any other value, including null, maps to
     * HTTP_URL_OUT.
     */
    private String getHttpUrl(WegamersSDK.NET_SERVER serverType) {
        if (serverType == WegamersSDK.NET_SERVER.NET_SERVER_DEV) {
            return HTTP_URL_DEV;
        }
        return serverType == WegamersSDK.NET_SERVER.NET_SERVER_QA ? HTTP_URL_QA : HTTP_URL_OUT;
    }

    public void removeLoginData() {
        SharedPreferencesUtils.remove(this.mContext, "key_login_json");
    }

    public void saveLoginData(LoginModel loginModel) {
        if (loginModel != null) {
            // A null model is ignored rather than clearing the stored record; removeLoginData does
            // that.
            SharedPreferencesUtils.setEntryPreference(this.mContext, "key_login_json", new Gson().toJson(loginModel));
        }
    }

    public LoginModel getLoginModel() {
        String json = SharedPreferencesUtils.getStringPreference(this.mContext, "key_login_json", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, LoginModel.class);
    }

    /**
     * Same lookup as the instance method, but with a caller-supplied context instead of the one
     * set by init.
     */
    public static LoginModel getLoginModel(Context context) {
        String json = SharedPreferencesUtils.getStringPreference(context, "key_login_json", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, LoginModel.class);
    }

    public void saveGameNewStatus(int status, String suffix) {
        // Flags are stored per suffix; the readers treat only the value 1 as set, and a missing
        // key reads as 0.
        SharedPreferencesUtils.setEntryPreference(this.mContext, "key_game_redot" + suffix, status);
    }

    public void saveSnsNewStatus(int status, String suffix) {
        SharedPreferencesUtils.setEntryPreference(this.mContext, "key_sns_redot" + suffix, status);
    }

    public boolean isGameNewRedot(String suffix) {
        return SharedPreferencesUtils.getIntPreference(this.mContext, "key_game_redot" + suffix, 0) == 1;
    }

    public boolean isSnsNewReddot(String suffix) {
        return SharedPreferencesUtils.getIntPreference(this.mContext, "key_sns_redot" + suffix, 0) == 1;
    }

    public void checkNewNoticeMessage(WeGamersSDKParams weGamersSDKParams, ApiCallBack<NoticeModel> apiCallBack) {
        // Without a stored login the request is still sent, with empty uin and gameId.
        String uin = "";
        try {
            // Returns without calling apiCallBack when init hasn't run or params are null.
            if (this.runner == null || weGamersSDKParams == null) {
                return;
            }
            LoginModel loginModel = getLoginModel();
            if (loginModel != null) {
                uin = loginModel.uin;
            }
            this.runner.execute(getUseCaseRepository().checkNewNoticeMessage(uin, loginModel != null ? loginModel.gameId : "", weGamersSDKParams.getSdkId(), LanguageUtil.getShowLanguage(), WeGamersUtil.getDeviceID(this.mContext)), new WgSubscriber<>(apiCallBack));
        } catch (NoInitException e) {
            e.printStackTrace();
        }
    }

    public int login(WeGamersSDKParams weGamersSDKParams, ApiCallBack<LoginModel> apiCallBack) {
        try {
            if (this.runner == null || weGamersSDKParams == null) {
                return -1;
            }
            // The sign is a chained MD5: md5(md5(md5(accountId + sdkId) + sessionkey) + deviceId),
            // each inner hash joined as a string to the next input.
            String sign = WeGamersUtil.getMD5OfString(WeGamersUtil.getMD5OfString(WeGamersUtil.getMD5OfString(weGamersSDKParams.getGameAccountId() + weGamersSDKParams.getSdkId()) + weGamersSDKParams.getSessionkey()) + WeGamersUtil.getDeviceID(this.mContext));
            Map<String, Object> loginParams = new HashMap<>();
            loginParams.put("sign", sign);
            loginParams.put("cryptAlgorithm", "1");
            loginParams.put("accountId", weGamersSDKParams.getGameAccountId());
            loginParams.put("sdkId", weGamersSDKParams.getSdkId());
            loginParams.put("nickName", weGamersSDKParams.getNickName());
            loginParams.put("lang", LanguageUtil.getShowLanguage());
            loginParams.put("deviceId", WeGamersUtil.getDeviceID(this.mContext));
            loginParams.put("appVersion", WegamersSDK.ANDROID_SDK_VERSION);
            loginParams.put("model", WeGamersUtil.getSystemModel());
            loginParams.put("model2", WeGamersUtil.getDeviceBrand());
            WeGamersUtil.P2PNetInfo netWorkTypeIP = WeGamersUtil.getNetWorkTypeIP(this.mContext);
            // ip is sent only when network info is available.
            if (netWorkTypeIP != null) {
                loginParams.put("ip", netWorkTypeIP.strIP);
            }
            loginParams.put("platform", 0);
            this.runner.execute(getUseCaseRepository().getLogin(loginParams), new WgSubscriber<LoginModel>(apiCallBack) {
                @Override
                public void onNext(BaseModel<LoginModel> baseModel) {
                    // Only code 1 with a payload counts as success; other responses go straight to
                    // the caller through super.onNext.
                    if (baseModel != null && baseModel.getObj() != null && baseModel.getCode() == 1) {
                        HttpCore.this.saveLoginData(baseModel.getObj());
                        // Reads back the record just saved; the event is posted only when that
                        // read returns null.
                        if (HttpCore.this.getLoginModel() == null) {
                            EventBus.getDefault().post(new FromBrowserMessage(1));
                        }
                        IggAgent.getInstance().bindUserIdentifier(baseModel.getObj().uin);
                        // Recording the current SDK version lets checkTokenTimeout accept the
                        // stored token until that version constant increases.
                        SharedPreferencesUtils.setEntryPreference(HttpCore.this.mContext, "key_history_version", WegamersSDK.ANDROID_SDK_VERSION);
                    }
                    super.onNext(baseModel);
                }
            });
            // 0 means the request was queued, not that login succeeded; -1 means init hasn't run
            // or params are null.
            return 0;
        } catch (NoInitException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void checkToken(final WeGamersSDKParams weGamersSDKParams, final ApiCallBack<LoginModel> apiCallBack) {
        // When checkTokenTimeout returns true, no request was sent, so a full login runs;
        // otherwise the anonymous callback decides later.
        if (checkTokenTimeout(new ApiCallBack<TokenModel>(new DefaultApiRecycler()) {
            @Override
            public void onResult(int code, String msg, TokenModel tokenModel) {
                LoginModel loginModel = HttpCore.this.getLoginModel();
                // A failed verification, a missing token payload or a missing stored login falls
                // back to a full login with the same callback.
                if (code != 1 || tokenModel == null || loginModel == null) {
                    HttpCore.this.login(weGamersSDKParams, apiCallBack);
                    return;
                }
                // Only config and head image come from the token response; the rest of the stored
                // record, including accessToken and expireAt, is kept.
                loginModel.config = tokenModel.config;
                loginModel.headImgUrl = tokenModel.headImg;
                HttpCore.this.saveLoginData(loginModel);
                apiCallBack.onResult(1, "success", loginModel);
            }
        })) {
            login(weGamersSDKParams, apiCallBack);
        }
    }

    // Returns true when a fresh login is needed; otherwise the token is verified asynchronously.
    public boolean checkTokenTimeout(ApiCallBack<TokenModel> apiCallBack) {
        try {
            // A missing version key reads as 1, so with no stored version a fresh login is
            // required whenever the SDK version constant exceeds 1.
            if (SharedPreferencesUtils.getIntPreference(this.mContext, "key_history_version", 1) < WegamersSDK.ANDROID_SDK_VERSION) {
                return true;
            }
            LoginModel loginModel = getLoginModel();
            // The token counts as expired one day early: with expireAt at 1,000,000,000 ms it is
            // treated as stale after 913,600,000 ms, since a day is 86,400,000 ms.
            if (loginModel == null || System.currentTimeMillis() > loginModel.expireAt - DateUtils.DAY_IN_MILLIS || this.runner == null) {
                return true;
            }
            this.runner.execute(getUseCaseRepository().checkToken(loginModel.accessToken), new WgSubscriber<>(apiCallBack));
            return false;
        } catch (NoInitException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void checkNewMessage(WeGamersSDKParams weGamersSDKParams, ApiCallBack<NewMessageModel> apiCallBack) {
        try {
            // Nothing is sent and apiCallBack is not called unless init has run, a login is stored
            // and params are non-null.
            if (this.runner != null) {
                LoginModel loginModel = getLoginModel();
                if (loginModel != null && weGamersSDKParams != null) {
                    this.runner.execute(getUseCaseRepository().checkNewMessage(loginModel.uin, loginModel.gameId, weGamersSDKParams.getGameAccountId(), weGamersSDKParams.getSdkId()), new WgSubscriber<>(apiCallBack));
                }
            }
        } catch (NoInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers catch this checked exception and print it, ending the call without invoking their
     * callback.
     */
    private UseCaseRepository getUseCaseRepository() throws NoInitException {
        if (this.useCaseRepository != null) {
            return this.useCaseRepository;
        }
        throw new NoInitException("no init");
    }

    public void removeReddotData(String suffix) {
        saveSnsNewStatus(0, suffix);
        saveGameNewStatus(0, suffix);
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.isHasGameNewMsg = false;
        messageEvent.isHasSnsNewMsg = false;
        // Posting the cleared event lets subscribers update their dots after both stored flags are
        // reset.
        EventBus.getDefault().post(messageEvent);
    }

    public void loadWhiteUrlList() {
        if (this.runner != null) {
            // A missing timestamp reads as 0, so the first call always requests; after that, a new
            // request waits until a day has passed since the last code-1 response.
            long sinceLastRequest = System.currentTimeMillis() - PreferencesHelper.getLong(this.mContext, "whiteurl_request_time", 0L);
            if (sinceLastRequest >= DateUtils.DAY_IN_MILLIS) {
                try {
                    this.runner.execute(getUseCaseRepository().getWhiteUrlList(), new WgSubscriber<>(new ApiCallBack<List<WhiteUrlList>>(new DefaultApiRecycler()) {
                        @Override
                        public void onResult(int code, String msg, List<WhiteUrlList> list) {
                            if (code == 1) {
                                if (list != null) {
                                    PreferencesHelper.putString(HttpCore.this.mContext, "whiteurl_list", new Gson().toJson(list));
                                }
                                // The timestamp is updated on any code-1 response, even one with a
                                // null list, and the previously stored list stays in place.
                                PreferencesHelper.putLong(HttpCore.this.mContext, "whiteurl_request_time", System.currentTimeMillis());
                            }
                        }
                    }));
                } catch (NoInitException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean checkWhiteUrl(String url) {
        initWhiteUrls();
        // Allows everything while no list is available, that is, when nothing was stored and no
        // successful request has been recorded.
        if (TextUtils.isEmpty(url) || this.whiteUrlList == null) {
            return true;
        }
        String[] split = url.split("\\?");
        if (split == null) {
            return true;
        }
        for (String whiteUrl : this.whiteUrlList) {
            if (split[0].toLowerCase().startsWith(whiteUrl)) {
                return true;
            }
        }
        // Also reached with an empty list, so then every non-empty URL is rejected.
        return false;
    }

    // An empty list marks a finished request that stored no entries.
    private void initWhiteUrls() {
        // Loads once: after the field is set, later changes to the stored list are not read again
        // by this instance.
        if (this.whiteUrlList == null) {
            String json = PreferencesHelper.getString(this.mContext, "whiteurl_list");
            if (!TextUtils.isEmpty(json)) {
                List<WhiteUrlList> list = new Gson().fromJson(json, new TypeToken<List<WhiteUrlList>>() {
                }.getType());
                if (list != null) {
                    this.whiteUrlList = new ArrayList<>();
                    for (WhiteUrlList whiteUrl : list) {
                        this.whiteUrlList.add(whiteUrl.url);
                    }
                }
            }
            // A recorded request time with no stored list gives an empty list rather than null, so
            // checkWhiteUrl rejects every non-empty URL.
            if (this.whiteUrlList == null && PreferencesHelper.getLong(this.mContext, "whiteurl_request_time", 0L) != 0) {
                this.whiteUrlList = new ArrayList<>();
            }
        }
    }

    class NoInitException extends Exception {
        public NoInitException(String errorMessage) {
            super(errorMessage);
        }
    }
}
