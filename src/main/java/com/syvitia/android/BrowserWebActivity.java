/*
 * Hosts a community web portal in a WebView, shown only after HttpCore.checkToken confirms the
 * session; on success, login and device parameters are appended to the configured home and detail
 * URLs and one of them is loaded. The main WebView sits at index 0 of a sub-container, and pages
 * that open new windows get extra WebViews stacked above it; while a popup exists, the nav
 * buttons, back key and loading icon act on it instead of the main view. Each WebView's tag holds
 * a load state that UriWebViewClient writes and that the back key, retry button and error view
 * read. The chosen orientation is stored in preferences, and a switch swaps the layout and re-runs
 * view, skin and data setup before a page is reloaded. A JavaScript bridge lets pages close the
 * activity, query network and user info, copy text, share, and launch other apps.
 */
package com.syvitia.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvitia.recycler.DefaultApiRecycler;
import com.syvitia.android.agent.TagPushDiscussionClickMsg;
import com.syvitia.android.agent.TagUsedTimeForDiscussionEvent;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.TimeUtil;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.android.view.CircleImageView;
import com.syvitia.android.view.PressedImageButton;
import com.syvitia.android.view.PressedRelativeLayout;
import com.syvitia.android.web.AndroidBug5497Workaround;
import com.syvitia.android.web.share.ShareToApps;
import com.syvitia.libstatistics.IggAgent;
import com.syvitia.wegamers.sns.sdk.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is the click listener for the nav, avatar, orientation and error-retry views, and
 * onClick dispatches on the view id; key handling is split between onKeyUp and onBackPressed.
 */
public class BrowserWebActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "BrowserWebActivity";
    /**
     * Intent extra keys read by initBundle; the URL key is also the key onSaveInstanceState
     * writes, so a restored bundle is read the same way as the launch extras.
     */
    public static final String EXTRA_SNS_DETAILS_URL = "extras_sns_url";
    public static final String EXTRA_SNS_NOTICE_JSON = "extras_notice_json";
    public static final String EXTRA_ACTIVITY_ORIENTATION = "extras_activity";

    public static final String Vertical = "Vertical";
    public static final String WEGAMERS_PKG_ID = "com.syvitia.android.wegamers";
    /**
     * Gates the Log.i calls in onCreateWindow and onCloseWindow.
     */
    private static final boolean DEBUG = true;

    /**
     * Passed to WebView.clearCache in closeWebView, where true also deletes the cache files on
     * disk; being static and public, it is shared by every instance.
     */
    public static boolean CLEAR_CACHE = true;

    private ImageView mEmptyImg;
    private TextView mEmptyTitleTxt, mEmptyBtnTxt;
    private PressedImageButton mNavBackBtn, mNavForwardBtn, mNavRefreshBtn, mHomeBtn, mIvCloseBtn, mNavOrientation;

    private View mIvLoading, mNavBar, mNavBarTop;
    private CircleImageView mHeadView;
    private PressedRelativeLayout mRlAvatar;

    private UriWebChromeClient mWebChromeClient;
    private UriWebViewClient mWebViewClient;

    private ProgressBar mLoadProgress;

    private RelativeLayout mFrameLayout, mEmptyLayout;
    private FrameLayout mSubWebViews;
    private View mFullView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private WebView mWebView;

    /**
     * Most recent popup created by onCreateWindow; while it is non-null, getCurrentWebView returns
     * it instead of mWebView. onCloseWindow and onDestroy reset it to null.
     */
    private WebView mNewWebView;

    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending file-chooser answers, one for the single-Uri WebView callback and one for the
     * Uri-array callback; onActivityResult answers whichever is set and then clears it, so each
     * request is answered once.
     */
    private ValueCallback<Uri> mUploadCallback;
    private ValueCallback<Uri[]> mUploadCallbackAbove;
    /**
     * ARGB colour with alpha 0x50, a translucent black, painted behind fullscreen custom views.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0x50000000;
    /**
     * Load states stored as Integer tags on each WebView; a view with no Integer tag reads as
     * WEB_GOOD through getWebViewState.
     */
    private static final int WEB_ERROR = 100;
    private static final int WEB_NO_NETWORK = 200;
    private static final int WEB_GOOD = 0;

    /**
     * Skin index passed to every SkinManageUtil lookup and sent to the server as the theme
     * parameter; initSkinView sets it from the SDK params.
     */
    private int mSkinType = 0;

    private String mLang = "en";
    /**
     * Community home URL
     */
    private String mHomeUrl;
    private String mPersonUrl;
    private String mHeadUrl;

    private HttpCore mHttpCore;
    private String snsDetailUrl;
    private AndroidBug5497Workaround workaround;
    private NoticeModel mNoticeModel;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    LoginModel mModel;
    /**
     * Base URLs without the appended login parameters. isAtHome matches against mHomeUrlNoParams,
     * and initUrlData restores snsDetailUrl from snsDetailUrlNoParams before each rebuild, so
     * parameters are added to a clean URL rather than piling up.
     */
    private String mHomeUrlNoParams;
    private String snsDetailUrlNoParams;
    private ImageView mRedCircleImg;
    private WeGamersSDKParams params;
    /**
     * Orientation of the launching activity, read from the intent extras. A missing extra reads as
     * 0, which equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    private int mOrientation;
    /**
     * True between onPause and onResume; onConfigurationChanged skips the layout swap while it is
     * set.
     */
    private boolean isPause;
    private ThreadExecutor threadExecutor = new MainTaskExecutor();
    /**
     * Unix time of the last onResume; onStop reports the time elapsed since then.
     */
    private long startUseTime;
    /**
     * Page captured by changeOrientation so onConfigurationChanged can reload it in the new
     * layout; it is cleared once that reload has been issued.
     */
    public String currUrl;

    /**
     * Opens the browser with no detail URL, so checkLogin will load the home page. A non-Activity
     * context has no task of its own and needs FLAG_ACTIVITY_NEW_TASK; an Activity instead passes
     * its orientation so the browser can match landscape or reverse landscape.
     */
    static void startBrowserWebActivity(Context from) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, BrowserWebActivity.class);
        if (!(from instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) from));
        }

        from.startActivity(intent);
        if (from instanceof Activity) {
            ((Activity) from).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Same as the four-argument overload with this class as the target activity.
     */
    static void startBrowserWebActivity(Context from, String url, String noticeJson) {
        startBrowserWebActivity(from, url, noticeJson, BrowserWebActivity.class);
    }

    /**
     * Puts the detail URL and notice JSON in the extras, where initBundle picks them up; a
     * subclass can be passed as the target. The slide-in transition is applied only for an
     * Activity caller, because overridePendingTransition exists only on Activity.
     */
    static void startBrowserWebActivity(Context from, String url, String noticeJson,
                                        Class<? extends BrowserWebActivity> activity) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, activity);
        intent.putExtra(EXTRA_SNS_DETAILS_URL, url);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON, noticeJson);
        if (!(from instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) from));
        }

        from.startActivity(intent);
        if (from instanceof Activity) {
            ((Activity) from).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Lazily parses the SDK params from the JSON stored under key_params_json and caches the
     * result in params. An empty or missing preference logs an error and caches a
     * default-constructed object, so callers never get null from here.
     */
    public WeGamersSDKParams getSdkParams() {
        if (params != null) {
            return params;
        }
        String paramsString = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");

        if (!TextUtils.isEmpty(paramsString)) {
            Gson gson = new Gson();
            params = gson.fromJson(paramsString, WeGamersSDKParams.class);
        } else {
            MLog.e("WeGamersSDKParams json is null");
            params = new WeGamersSDKParams();
        }
        return params;
    }

    /**
     * The order matters: initBundle sets mOrientation before the landscape branch reads it,
     * setContentView must run before initView looks up views, and initSkinView assumes initView
     * has already filled the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        initBundle(savedInstanceState);

        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(mOrientation);
            }
            setContentView(R.layout.activity_igg_game_sdk_web_browser);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
        }

        mLang = LanguageUtil.getShowLanguage();

        getHttpCore();
        initView();
        initSkinView();
        initData();

        // When the SDK is flagged unusable, the error view stays up and login, EventBus
        // registration and the status save below are all skipped; onDestroy checks isRegistered
        // before unregistering, so it copes with that.
        if(!checkSysVer()) {
            return;
        }

        checkLogin();
        EventBus.getDefault().register(this);

        getHttpCore().saveGameNewStatus(0, getSdkParams().getGameAccountId());
    }

    /**
     * Puts up a blocking error state when WegamersSDK.isNotCanUse is set: the retry button, home,
     * refresh and avatar controls are hidden or disabled, leaving no path to load a page. It
     * returns false in that case so callers stop their own setup.
     */
    private boolean checkSysVer () {
        if(WegamersSDK.isNotCanUse) {
            mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 3, mLang));
            mEmptyBtnTxt.setVisibility(View.GONE);
            mHomeBtn.setEnabled(false);
            mNavRefreshBtn.setEnabled(false);
            mRlAvatar.setVisibility(View.GONE);
            showErrView(true);
            return false;
        }
        return true;
    }

    /**
     * Whether the browser should be shown in landscape.
     */
    private boolean isLandscape() {
        // The stored preference wins over the SDK params once it exists. For example, "1" gives
        // landscape, "0" gives portrait, and an empty or missing value falls back to
        // getSdkParams().isLandscape().
        String string = SharedPreferencesUtils.getStringPreference(this, "key_isLandscape", null);
        return TextUtils.isEmpty(string) ? getSdkParams().isLandscape() : TypeUtil.parseInt(string) == 1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the screen only when the new configuration disagrees with the stored
        // orientation and the activity is in front. The layout is swapped and the new orientation
        // is persisted first, so that isLandscape, which initSkinView and the workaround read,
        // already reports the new value. initView then moves the existing mWebView into the new
        // layout.
        if (!isPause && !isSimpleOrientation(newConfig)) {
            MLog.e(TAG, "onConfigurationChanged");
            super.onConfigurationChanged(newConfig);
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_igg_game_sdk_web_browser);
            }
            SharedPreferencesUtils.setEntryPreference(this, "key_isLandscape",
                    (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? "0" : "1");

            // 重新初始化界面
            initView();
            initSkinView();
            initData();
            initHeadView();

            if(!checkSysVer()) {
                return;
            }

            // Reload order is the detail URL, then the page saved by changeOrientation, then home.
            // For example, if no detail URL was passed and the user switched orientation on a
            // profile page, currUrl holds that page and it is reloaded rather than home.
            if (getCurrentWebView() != null && WeGamersUtil.isNetworkOnline(this)) {
                if (!TextUtils.isEmpty(snsDetailUrl)) {
                    getCurrentWebView().loadUrl(snsDetailUrl);
                } else if (!TextUtils.isEmpty(currUrl)) {
                    getCurrentWebView().loadUrl(currUrl);
                } else if (!TextUtils.isEmpty(mHomeUrl)) {
                    getCurrentWebView().loadUrl(mHomeUrl);
                }
            }
            // The keyboard listener was detached in changeOrientation and is reattached a second
            // later, presumably after the new layout has settled, so the resize during rotation
            // doesn't toggle the nav bar.
            getCurrentWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (workaround != null && !isFinishing()) {
                        workaround.setListener(getWorkAroundListener());
                    }
                }
            }, 1000);

            currUrl = null;
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Returns true when the new configuration already matches the stored orientation, in which
     * case no layout swap is needed. For example, with key_isLandscape "1" and a landscape config
     * it returns true; with "1" and a portrait config it returns false and onConfigurationChanged
     * rebuilds the screen.
     */
    private boolean isSimpleOrientation(Configuration newConfig) {
        boolean isSimple = false;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape()) {
            isSimple = true;
        } else if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && isLandscape()) {
            isSimple = true;
        }
        return isSimple;
    }

    /**
     * Created once per activity and configured with the server type and HTTP URL from the SDK
     * params; onCreate calls it early so later helpers share the same instance.
     */
    private HttpCore getHttpCore() {
        if (mHttpCore != null) {
            return mHttpCore;
        }
        mHttpCore = new HttpCore();
        mHttpCore.init(this, getSdkParams().getServerType(), getSdkParams().getHttpUrl());
        return mHttpCore;
    }

    /**
     * A saved bundle takes precedence over the launch intent. The notice JSON is parsed only on a
     * fresh start, so a restored activity doesn't report the notice click again. With neither
     * bundle present, the detail URL stays null and mOrientation stays 0.
     */
    private void initBundle(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = this.getIntent().getExtras();
            // 保存通知数据
            if (savedInstanceState != null) {
                String noticeJson = savedInstanceState.getString(EXTRA_SNS_NOTICE_JSON);

                if (!TextUtils.isEmpty(noticeJson)) {
                    Gson gson = new Gson();
                    mNoticeModel = gson.fromJson(noticeJson, NoticeModel.class);
                }

            }
        }
        if (savedInstanceState == null) {
            return;
        }

        // The detail URL arrives without login parameters, so it is kept as the clean copy that
        // initUrlData rebuilds from.
        snsDetailUrl = savedInstanceState.getString(EXTRA_SNS_DETAILS_URL);
        snsDetailUrlNoParams = snsDetailUrl;
        mOrientation = savedInstanceState.getInt(EXTRA_ACTIVITY_ORIENTATION);
    }

    /**
     * Saves only the parameter-free detail URL, so a restored activity rebuilds the login
     * parameters after checkLogin instead of reusing the old ones.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SNS_DETAILS_URL, snsDetailUrlNoParams);
    }

    /**
     * resetWebStatus runs first and calls AppSocketStatus() in each live page when the network is
     * up. The keyboard workaround is created once and afterwards only gets its listener back,
     * because onPause detached it.
     */
    @Override
    protected void onResume() {
        resetWebStatus();
        super.onResume();
        MLog.e(TAG, "onResume");
        if (workaround == null) {
            workaround = AndroidBug5497Workaround.assistActivity(this, getWorkAroundListener());
            workaround.setScreenListener(new AndroidBug5497Workaround.OnScreenListener() {
                @Override
                public boolean isLandscape() {
                    return BrowserWebActivity.this.isLandscape();
                }
            });
        } else {
            workaround.setListener(getWorkAroundListener());
        }
        isPause = false;
        startUseTime = TimeUtil.getCurrUnixTime();
        if (mWebView != null) {
            mWebView.onResume();
        }

        if (mNewWebView != null) {
            mNewWebView.onResume();
        }

        // Resumes the remaining WebView children of the sub-container; the popup is skipped
        // because it was resumed just above.
        resumeSubWebViews(true);
        WeGamersUtil.hideBottomUIMenu(this);
        addOnGlobalListener();
    }

    /**
     * Hides the bottom nav bar while the soft keyboard is up and shows it again when the keyboard
     * closes; it does nothing if the view lookups haven't run yet.
     */
    @NonNull
    private AndroidBug5497Workaround.Listener getWorkAroundListener() {
        return new AndroidBug5497Workaround.Listener() {

            @Override
            public void onkeyboardState(boolean isShow) {
                if (mNavBar == null) {
                    return;
                }
                mNavBar.setVisibility(isShow ? View.GONE : View.VISIBLE);
            }
        };
    }

    /**
     * The keyboard listener is detached so layout changes while paused don't toggle the nav bar;
     * each WebView is paused to stop its page work in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isPause = true;
        if (workaround != null) {
            workaround.setListener(null);
        }

        if (mWebView != null) {
            mWebView.onPause();
        }

        if (mNewWebView != null) {
            mNewWebView.onPause();
        }
        resumeSubWebViews(false);
    }

    /**
     * Applies onResume or onPause to each WebView child of the sub-container except the popup. The
     * main WebView is one of those children, since initView adds it at index 0.
     */
    private void resumeSubWebViews(boolean isResume) {
        if (mSubWebViews != null) {
            int childCount = mSubWebViews.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mSubWebViews.getChildAt(i);
                if (view instanceof WebView && view != mNewWebView) {
                    if (isResume) {
                        ((WebView) view).onResume();
                    } else {
                        ((WebView) view).onPause();
                    }
                }
            }
        }
    }

    /**
     * Tears down the popup first, then every remaining WebView child, then the main view, clearing
     * the references so no destroyed view is reused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Destroy popup window first.
        closeWebView(mNewWebView);
        mNewWebView = null;

        if (mSubWebViews != null) {
            int childCount = mSubWebViews.getChildCount();
            // Walks backwards because closeWebView removes each view from this container; with
            // three children it visits index 2, then 1, then 0, so the indices still to be visited
            // never shift.
            for (int i = childCount - 1; i >= 0; i--) {
                View view = mSubWebViews.getChildAt(i);
                if (view instanceof WebView) {
                    closeWebView((WebView) view);
                }
            }
        }

        closeWebView(mWebView);
        mWebView = null;
        if (workaround != null) {
            workaround.unregister(this);
        }
        if (threadExecutor != null) {
            threadExecutor = null;
        }
    }

    /**
     * When offline, shows the offline image and strings and disables all four nav buttons; the
     * retry button stays active and, when tapped online, starts checkLogin. When online, it only
     * starts the loading spinner, and checkLogin then decides what loads.
     */
    private void initData() {
        if (!WeGamersUtil.isNetworkOnline(this)) {
            mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
            mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 1, mLang));
            mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, 2, mLang));
            mEmptyLayout.setVisibility(View.VISIBLE);
            mNavBackBtn.setEnabled(false);
            mNavForwardBtn.setEnabled(false);
            mNavRefreshBtn.setEnabled(false);
            mHomeBtn.setEnabled(false);
            return;
        }

        if (WeGamersUtil.isNetworkOnline(this)) {
            showLoadingIcon(true);
        }
    }

    /**
     * Verifies the stored session with the server before anything loads. Only status 1 with a
     * non-null model counts as success. Any other status shows the error view, and -454 also shows
     * a toast. On success, URLs are built, the avatar is shown, and the detail page is loaded if
     * one was passed, otherwise home.
     */
    private void checkLogin() {
        final WeGamersSDKParams params = getSdkParams();
        // 验证登录
        getHttpCore().checkToken(params, new ApiCallBack<LoginModel>(new DefaultApiRecycler()) {
            @Override
            public void onResult(int statusCode, String errMsg, LoginModel loginModel) {
                if (statusCode != 1) {
                    if (statusCode == -454) {
                        Toast.makeText(BrowserWebActivity.this, "sessionkey error", Toast.LENGTH_LONG).show();
                    }
                    showNetError();
                    return;
                }

                mModel = loginModel;
                if (mModel == null) {
                    showNetError();
                    return;
                }
                // The notice that launched the activity is reported once and then cleared, so a
                // later retry of checkLogin doesn't report it again.
                if (mNoticeModel != null) {
                    TagPushDiscussionClickMsg.onEvent(mNoticeModel);
                    mNoticeModel = null;
                }

                mNavBackBtn.setEnabled(true);
                mNavForwardBtn.setEnabled(true);
                mNavRefreshBtn.setEnabled(true);
                mHomeBtn.setEnabled(true);


                // Runs before loading because it sets mHomeUrl and mPersonUrl from the login
                // config and appends the login parameters.
                initUrlData(isLandscape());
                mLang = LanguageUtil.getShowLanguage();
                if (!TextUtils.isEmpty(mModel.headImgUrl)) {
                    mHeadUrl = mModel.headImgUrl;
                }
                initHeadView();

                // The error view is hidden only while online, so an offline result keeps the
                // offline screen.
                if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                    showErrView(false);
                }

                // 加载URL
                if (mWebView != null) {
                    if (!TextUtils.isEmpty(snsDetailUrl)) {
                        mWebView.loadUrl(snsDetailUrl);
                    } else {
                        mWebView.loadUrl(mHomeUrl);
                    }
                }
            }
        });
    }

    //检查SessionKey失败，显示错误页
    private void showNetError () {
        // Uses title string 0 where initData's offline screen uses 1, and disables the nav
        // buttons, leaving the retry button as the only control; tapping it online calls
        // checkLogin again, since mModel is still null after a failed check.
        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
        mEmptyTitleTxt.setText(SkinManageUtil.getCharString(BrowserWebActivity.this, 0, mLang));
        mEmptyBtnTxt.setText(SkinManageUtil.getCharString(BrowserWebActivity.this, 2, mLang));
        mEmptyLayout.setVisibility(View.VISIBLE);
        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);
        mNavRefreshBtn.setEnabled(false);
        mHomeBtn.setEnabled(false);
        showLoadingIcon(false);
    }

    /**
     * Resets the home, personal and detail URLs to their clean forms from the login config and
     * intent, then lets dealUrl append the parameters. The reset keeps repeated calls, such as one
     * per orientation change, from adding the same parameters twice.
     */
    private void initUrlData(Boolean isLandScape) {
        MLog.d(TAG, "initUrlData");
        if (mModel != null) {
            mHomeUrl = mModel.config.communityHomePage;
            mPersonUrl = mModel.config.personalHomePage;

            mHomeUrlNoParams = mModel.config.communityHomePage;
            snsDetailUrl = snsDetailUrlNoParams;
        }

        dealUrl();
    }

    /**
     * Appends the same eight query parameters to the home URL and, if one was passed, the detail
     * URL: game id, access token, MAC key, language, uin, theme, device id and SDK version. For
     * example, a home page with no query string gains the parameters in that order; an existing
     * query string is kept and the new ones follow it. It returns early when no home URL is
     * configured.
     */
    private void dealUrl() {
        if (TextUtils.isEmpty(mHomeUrl)) {
            return;
        }
        // 组装URL参数
        Uri uri = Uri.parse(mHomeUrl);
        Uri.Builder b = uri.buildUpon();

        b.appendQueryParameter("gameid", mModel.gameId);
        b.appendQueryParameter("accessToken", mModel.accessToken);
        b.appendQueryParameter("macKey", mModel.macKey);
        b.appendQueryParameter("lang", mLang);
        b.appendQueryParameter("uin", mModel.uin);
        b.appendQueryParameter("theme", String.valueOf(mSkinType));
        b.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
        b.appendQueryParameter("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));

        mHomeUrl = b.build().toString();
        // The URL carries the access token, so it is not logged
        MLog.d("SNS URL built");

        if (!TextUtils.isEmpty(snsDetailUrl)) {
            uri = Uri.parse(snsDetailUrl);
            b = uri.buildUpon();

            b.appendQueryParameter("gameid", mModel.gameId);
            b.appendQueryParameter("accessToken", mModel.accessToken);
            b.appendQueryParameter("macKey", mModel.macKey);
            b.appendQueryParameter("lang", mLang);
            b.appendQueryParameter("uin", mModel.uin);
            b.appendQueryParameter("theme", String.valueOf(mSkinType));
            b.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
            b.appendQueryParameter("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));

            snsDetailUrl = b.build().toString();
            MLog.d("SNS detail URL built");
        }


        // The personal page is only reparsed and rebuilt, so it gets no login parameters here and
        // is logged in full.
        uri = Uri.parse(mPersonUrl);
        b = uri.buildUpon();

        mPersonUrl = b.build().toString();
        MLog.d("SNS person URL " + mPersonUrl);
    }

    /**
     * Shows the avatar from mHeadUrl and makes the image visible if it was gone; with no URL, the
     * image is hidden. updateUserInfo and uploadUserHead call this on the UI thread after changing
     * mHeadUrl.
     */
    private void initHeadView() {
        if (!TextUtils.isEmpty(mHeadUrl)) {
            if (mHeadView.getVisibility() == View.GONE)
                mHeadView.setVisibility(View.VISIBLE);
            SimpleImageLoader.getInstance().displayImage(mHeadView, mHeadUrl);
        } else {
            if (mHeadView != null)
                mHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the skin type from the SDK params, then loads each icon, colour and the progress
     * drawable from SkinManageUtil by index and skin. The orientation button picks its icon
     * according to the current orientation, and the nav bars share a background colour that is
     * also applied to the status bar.
     */
    private void initSkinView() {
        // 皮肤类型
        mSkinType = getSdkParams().getSkinType();

        mLoadProgress.setProgressDrawable(getResources().getDrawable(SkinManageUtil.getImageResource(0, mSkinType)));
        mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(5, mSkinType));
        // Tag 5 marks the close icon; backWebView finishes the activity whenever it sees this tag,
        // and refreshTopBackView switches the icon and tag between 5 and 2 as pages load.
        mIvCloseBtn.setTag(5);
        mNavBackBtn.setImageResource(SkinManageUtil.getImageResource(2, mSkinType));
        mNavForwardBtn.setImageResource(SkinManageUtil.getImageResource(3, mSkinType));
        mNavRefreshBtn.setImageResource(SkinManageUtil.getImageResource(4, mSkinType));
        mHomeBtn.setImageResource(SkinManageUtil.getImageResource(11, mSkinType));
        mNavOrientation.setImageResource(SkinManageUtil.getImageResource(isLandscape() ? 16 : 15, mSkinType));

        mSubWebViews.setBackgroundColor(getResources().getColor(SkinManageUtil.getImageResource(1, mSkinType)));
        int bgColorId = getResources().getColor(SkinManageUtil.getImageResource(10, mSkinType));
        mNavBar.setBackgroundColor(bgColorId);
        mNavBarTop.setBackgroundColor(bgColorId);
        WeGamersUtil.setWindowStatusBarColor(this, bgColorId);


        int pressedColorId = getResources().getColor(SkinManageUtil.getImageResource(8, mSkinType));
        mNavBackBtn.setPressColorId(pressedColorId);
        mNavForwardBtn.setPressColorId(pressedColorId);
        mIvCloseBtn.setPressColorId(pressedColorId);
        mNavRefreshBtn.setPressColorId(pressedColorId);
        mHomeBtn.setPressColorId(pressedColorId);
        mRlAvatar.setPressColorId(pressedColorId);
        mNavOrientation.setPressColorId(pressedColorId);

        mHomeBtn.setTintDisabled(true);
        mNavRefreshBtn.setTintDisabled(true);

        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
    }

    /**
     * keyBack returns only true or null, so this method always reports the key as handled and
     * never passes it to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Boolean handled = keyBack(keyCode, event);
        if (handled != null)
            return handled;
        MLog.e(TAG, "onKeyUp");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.e(TAG, "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles only key-up events. Menu asks the main page to open its menu. Back finishes the
     * activity when the popup or main view is marked no-network or the error layout is showing;
     * otherwise it steps the current WebView back, or goes home, through backWebView. Every path
     * except Menu returns null.
     */
    @Nullable
    private Boolean keyBack(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    mWebView.loadUrl("javascript:open_menu()");
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if (getWebViewState(mNewWebView) == WEB_NO_NETWORK || getWebViewState(mWebView) == WEB_NO_NETWORK ||
                            (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE)) {
                        finish();
                    } else {
                        backWebView(getCurrentWebView());
                        return null;
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * While the main WebView is visible, back presses routed here are ignored and the activity
     * stays open; navigation and closing go through keyBack and backWebView instead. The system
     * handling runs only while the main view is hidden, for example during fullscreen video.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            return;
        }
        MLog.e(TAG, "onBackPressed");
        super.onBackPressed();
    }

    /**
     * Reads a load state from a WebView tag, treating a null view or a non-Integer tag as
     * WEB_GOOD.
     */
    private static int getWebViewState(View webView) {
        if (webView != null) {
            Object tag = webView.getTag();
            if (tag instanceof Integer) {
                return (int) tag;
            }
        }
        return WEB_GOOD;
    }

    /**
     * Finds every view in the current layout and wires its click handling; it runs again after
     * each orientation swap, so it must cope with a WebView that already exists. Back and forward
     * start disabled until a page history exists.
     */
    @SuppressLint({"JavascriptInterface"})
    private void initView() {
        mLoadProgress = findViewById(R.id.progress_game_sdk_loading);
        mFrameLayout = findViewById(R.id.layout_game_sdk_web_browser);
        mSubWebViews = findViewById(R.id.layout_game_sdk_sub_webview);


        mIvLoading = findViewById(R.id.iv_game_sdk_loading);

        mNavBackBtn = findViewById(R.id.iv_game_sdk_nav_back_btn);
        mNavForwardBtn = findViewById(R.id.iv_game_sdk_nav_forward_btn);
        mNavRefreshBtn = findViewById(R.id.iv_game_sdk_nav_refresh_btn);
        mNavBar = findViewById(R.id.layout_game_sdk_nav_bar);
        mNavBarTop = findViewById(R.id.layout_game_sdk_nav_bar_top);
        mHomeBtn = findViewById(R.id.iv_game_sdk_home_btn);
        mNavOrientation = findViewById(R.id.iv_game_sdk_screen_btn);
        mRedCircleImg = findViewById(R.id.img_red_circle);


        mEmptyLayout = findViewById(R.id.error_layout);
        mEmptyImg = findViewById(R.id.img_no_data);
        mEmptyTitleTxt = findViewById(R.id.txt_no_data);
        mEmptyBtnTxt = findViewById(R.id.btn_no_data);
        mEmptyBtnTxt.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);

        mHeadView = findViewById(R.id.img_head);
        mRlAvatar = findViewById(R.id.rl_avatar);
        mRlAvatar.setOnClickListener(this);

        mIvCloseBtn = findViewById(R.id.iv_game_sdk_close_btn);
        mIvCloseBtn.setOnClickListener(this);
        mNavBackBtn.setOnClickListener(this);
        mNavForwardBtn.setOnClickListener(this);
        mNavRefreshBtn.setOnClickListener(this);
        mNavOrientation.setOnClickListener(this);
        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);

        // The existing WebView is detached from the old layout's container before it is added to
        // the new one, because a View can have only one parent; this keeps the loaded page alive
        // across an orientation change.
        if (mWebView == null) {
            mWebView = getNewWebView(WeGamersUtil.dp2px(this, 0));
        } else {
            ((ViewGroup) mWebView.getParent()).removeAllViews();
        }

        mSubWebViews.addView(mWebView, 0);
        addOnGlobalListener();
        // The red dot starts from the stored new-message flag; onMessageEvent updates it later.
        mRedCircleImg.setVisibility(isHasNewMessage() ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps a single listener that hides the bottom system UI on every layout pass of the content
     * root. If the listener already exists, it is removed before being added again, so repeated
     * calls never register it twice.
     */
    @SuppressWarnings("deprecation")
    private void addOnGlobalListener() {
        FrameLayout content = findViewById(android.R.id.content);
        if (globalLayoutListener == null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
                }
            };
        } else {
            removeGlobalListener();
        }
        content.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Detaches the hide-system-UI listener, using the renamed removal method on Jelly Bean and
     * later. Callers do this before opening a chooser or dialog, and it is re-added on resume or
     * on dialog dismiss.
     */
    @SuppressWarnings("deprecation")
    private void removeGlobalListener() {
        FrameLayout content = findViewById(android.R.id.content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            content.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            content.getChildAt(0).getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Builds a WebView that fills its parent, aligned to the top with the given top margin, and
     * applies the shared settings and clients from initWebView.
     */
    private WebView getNewWebView(int topMargin) {
        WebView webView = new WebView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = topMargin;
        webView.setLayoutParams(layoutParams);
        initWebView(webView);
        return webView;
    }

    /**
     * Applies the same settings, clients and JavaScript bridge to the main view and to every
     * popup, so window.open pages behave like the main page.
     */
    private void initWebView(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        // 启用DomStorage API
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Images stay blocked while the page loads; onPageFinished unblocks them.
        webSettings.setBlockNetworkImage(true);
        //页面的显示根据手机屏幕的大小进行自适应，并且自动居中显示
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置滚动条样式
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 设置焦点有效
        webView.requestFocus();
        // 开启web内容可被debug功能 (only in a debuggable build)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  //android 5.0以上默认不支持Mixed Content
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webView.setDrawingCacheEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // One chrome client and one view client are shared by all WebViews, so per-client state
        // such as the set of URLs already opened externally is shared across popups too.
        if (mWebChromeClient == null) {
            mWebChromeClient = new UriWebChromeClient();
        }

        if (mWebViewClient == null) {
            mWebViewClient = new UriWebViewClient();
        }
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);


        addJavascriptInterface(webView);
    }

    /**
     * Asks HttpCore for the stored red-dot flag of the current game account.
     */
    private boolean isHasNewMessage() {
        return getHttpCore().isSnsNewReddot(getSdkParams().getGameAccountId());
    }

    /**
     * The close and back buttons both go through backWebView, which finishes the activity when the
     * close icon is shown. Home, refresh, retry and avatar act only when online; home also
     * requires a login config, and the avatar clears the red-dot data and posts
     * FromBrowserMessage(2) before loading the personal page.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_game_sdk_close_btn) {
            backWebView(getCurrentWebView());
            return;
        } else if (id == R.id.iv_game_sdk_nav_back_btn) {
            backWebView(getCurrentWebView());
            return;
        } else if (id == R.id.iv_game_sdk_nav_forward_btn) {
            forwardWebView(getCurrentWebView());
            return;
        } else if (id == R.id.iv_game_sdk_nav_refresh_btn) {
            if (WeGamersUtil.isNetworkOnline(this)) {
                reloadWeb(getCurrentWebView(), true);
            }
            return;
        } else if (id == R.id.iv_game_sdk_home_btn) {
            if (WeGamersUtil.isNetworkOnline(this)) {
                if (getCurrentWebView() != null) {
                    if (!TextUtils.isEmpty(mHomeUrl) && mModel != null && mModel.config != null) {
                        getCurrentWebView().loadUrl(mHomeUrl);
                    }
                }
            }
            return;
        } else if (id == R.id.btn_no_data) {
            if (WeGamersUtil.isNetworkOnline(this)) {
                // With no login model, the earlier checkLogin failed and nothing has loaded, so
                // retrying the login is needed rather than reloading a page.
                if (mModel == null) {
                    checkLogin();
                } else {
                    reloadWeb(getCurrentWebView(), false);
                }
            }
            return;
        } else if (id == R.id.rl_avatar) {
            if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                if (getCurrentWebView() != null) {
                    if (!TextUtils.isEmpty(mPersonUrl)) {
                        getHttpCore().removeReddotData(getSdkParams().getGameAccountId());
                        EventBus.getDefault().post(new FromBrowserMessage(2));
                        getCurrentWebView().loadUrl(mPersonUrl);
                    }
                }
            }
            return;
        } else if (id == R.id.iv_game_sdk_screen_btn) {
            changeOrientation();
        }
    }

    /**
     * Saves the current page, detaches the keyboard listener and requests the other orientation;
     * the resulting configuration change is handled by onConfigurationChanged. Going to landscape
     * honours the launcher's reverse landscape when it was launched that way; leaving it clears
     * full-screen mode and requests portrait.
     */
    private void changeOrientation() {
        int orientation = this.getResources().getConfiguration().orientation;
        currUrl = getCurrentWebView().getUrl();
        if (workaround != null) {
            workaround.setListener(null);
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(mOrientation);
            }
            // 重新构建Web URL
            initUrlData(true);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WeGamersUtil.setFullScreen(this, false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 恢复屏幕竖直显示
            // 重新构建Web URL
            initUrlData(false);
        }
    }

    /**
     * Close icon (tag 5) means finish. Otherwise it steps back in history if possible and not at
     * home, loads home if not at home and no error is showing, and finishes in any remaining case.
     * For example, on a detail page with no history it loads home; on the home page it finishes.
     */
    private void backWebView(WebView webView) {
        if (mIvCloseBtn.getTag() != null && TypeUtil.parseInt(mIvCloseBtn.getTag()) == 5) {
            finish();
            return;
        }
        if (webView != null && webView.canGoBack() && !isAtHome(webView.getUrl())) {
            MLog.d(TAG, "goBack");
            webView.goBack();
        } else if (!isAtHome(webView.getUrl()) && mEmptyLayout.getVisibility() != View.VISIBLE) {
            MLog.d(TAG, "loadurl home");
            webView.loadUrl(mHomeUrl);
        } else {
            finish();
        }
    }

    private boolean isAtHome(String url) {
        boolean isAt = false;

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains(mHomeUrlNoParams)) {
            isAt = true;
        }

        return isAt;
    }

    /**
     * Moves forward only when the WebView has forward history; a null view is ignored.
     */
    private void forwardWebView(WebView webView) {
        if (webView != null) {
            if (!webView.canGoForward()) {
                return;
            }
            webView.goForward();
        }
    }

    /**
     * The popup, while it exists, takes precedence over the main view for navigation, reloads and
     * script calls.
     */
    private WebView getCurrentWebView() {
        return mNewWebView == null ? mWebView : mNewWebView;
    }

    @Override
    public void finish() {
        // Replaces the default exit animation with a fade, for every finish path including the
        // JavaScript bridge.
        super.finish();
        BrowserWebActivity.this.overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Show or hide the error view.
     */
    private void showErrView(boolean show) {
        // Showing the error also hides the progress bar and the spinner; any Throwable from the
        // view calls is caught and printed.
        try {
            if (show) {
                mLoadProgress.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                showLoadingIcon(false);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner is only for the initial load of the home, personal or detail page, or a page
     * with no URL yet. For example, after the user navigates to any other URL, the call hides the
     * spinner even when asked to show it.
     */
    private void showLoadingIcon(boolean show) {
        if (mIvLoading == null) {
            return;
        }
        WebView webview = getCurrentWebView();
        if (webview == null) {
            return;
        }
        if (webview.getUrl() != null &&
                !(webview.getUrl().equals(mHomeUrl) || webview.getUrl().equals(mPersonUrl) || webview.getUrl().equals(snsDetailUrl))
                ) {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
            return;
        }
        if (show) {
            Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1500);//设置动画持续时间
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            // Rotate in 12 discrete steps
            rotateAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Quantises progress into 12 steps, so the icon jumps 30 degrees at a time.
                    // For example, input 0.55 gives 0.55×12 = 6.6, truncated to 6, and 6/12 = 0.5,
                    // or 180 degrees; over the 1500 ms cycle each step lasts 125 ms.
                    return ((int) (input / (1 / 12f))) * (1 / 12f);
                }
            });
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.startAnimation(rotateAnimation);
        } else {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 当网络错误时可以重试出错的Web
     */
    private void reloadWeb(WebView webView, boolean isRefresh) {
        // Reloads when the view is marked no-network or when the user pressed refresh. A refresh
        // keeps the spinner off, while a retry from the error screen shows it; any other error
        // state is left as it is.
        if (webView != null) {
            Object webviewTag = webView.getTag();
            if ((webviewTag instanceof Integer && ((Integer) webviewTag) == WEB_NO_NETWORK) || isRefresh) {
                if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                showLoadingIcon(!isRefresh);
                webView.reload();
            }
        }
    }

    /**
     * 网络恢复，重置Web状态(通知Web重连网络)
     */
    private void resetWebStatus() {
        // runOnUiThread runs the block immediately when already on the UI thread, as in onResume.
        // Offline, nothing is sent; online, each existing WebView runs AppSocketStatus() in its
        // page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                    return;
                }
                reset(mWebView);
                reset(mNewWebView);
            }

            private void reset(WebView webView) {
                if (webView != null) {
                    webView.loadUrl("javascript:AppSocketStatus();");
                }
            }
        });

    }

    /**
     * Fallback chooser for the older callbacks, limited to one openable image. The result returns
     * through onActivityResult under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        removeGlobalListener();
        MLog.e(TAG, "start openImageChooserActivity");
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        MLog.e(TAG, "end openImageChooserActivity");
    }

    protected void addJavascriptInterface(WebView webView) {
        if (WeGamersUtil.hasJellyBeanMR1()) {
            webView.addJavascriptInterface(new LoadJavaScriptToAndroid(webView), "android");
        } else {
            removeSearchBoxImpl(webView);
        }
    }

    /**
     * Removes the default searchBoxJavaBridge_ JS interface on versions from Honeycomb up to, but not including,
     * Jelly Bean MR1.
     */
    private static boolean removeSearchBoxImpl(WebView webView) {
        if (WeGamersUtil.hasHoneycomb() && !WeGamersUtil.hasJellyBeanMR1()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            // Returns true only when the version is in the Honeycomb to pre-Jelly-Bean-MR1 range
            // and the removal was done.
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Ignores other request codes and results that nobody is waiting for. A cancelled or empty
        // result gives the single-Uri callback null. The array callback, when set, is handled by
        // onActivityResultAboveL instead.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadCallback && null == mUploadCallbackAbove) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (mUploadCallbackAbove != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadCallback != null) {
                mUploadCallback.onReceiveValue(result);
                mUploadCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAbove == null) {
            return;
        }

        // Results stay null on cancel. Multi-select items from ClipData are collected first, but a
        // non-null data string then replaces them with a single Uri. For example, two clip items
        // and no data string give two Uris; one clip item plus a data string gives only the data
        // string's Uri.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // A cancelled chooser still answers the callback, so the page can open it again
        mUploadCallbackAbove.onReceiveValue(results);
        mUploadCallbackAbove = null;
    }

    /**
     * Delivered on the main thread by EventBus, so the red dot can be toggled directly; it does
     * nothing before initView has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        if (mRedCircleImg != null) {
            MLog.e("WeGamersService isHasGameNewMsg 2 " + event.isHasSnsNewMsg);
            mRedCircleImg.setVisibility(event.isHasSnsNewMsg ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One instance serves all WebViews: it drives the progress bar and spinner, answers
     * file-chooser requests, runs fullscreen video, and creates and closes popup windows.
     */
    private class UriWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mLoadProgress == null) {
                return;
            }


            // Below 100 the bar tracks progress; at 100 both the bar and the spinner are hidden.
            if (newProgress < 100) {
                mLoadProgress.setProgress(newProgress);
                mLoadProgress.setVisibility(View.VISIBLE);

            } else {
                mLoadProgress.setVisibility(View.GONE);
                showLoadingIcon(false);
            }
        }

        @Keep
        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        /**
         * Callback to return a result to the input type="file" HTML form element.
         *
         * @param uploadMsg    The callback to be called with the selected file's Uri.
         * @param acceptType   The file filter types for the file chooser.
         */
        @Keep
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        @Keep
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                       String acceptType, String capture) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        /**
         * Any pending single-Uri callback is answered with null first so it never waits forever.
         * The system chooser intent comes from fileChooserParams. If no activity can handle it,
         * the callback is dropped and false is returned, telling the WebView the request was not
         * taken.
         */
        @Override
        @Keep
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadCallback != null) {
                    mUploadCallback.onReceiveValue(null);
                    mUploadCallback = null;
                }
                mUploadCallbackAbove = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    removeGlobalListener();
                    startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
                } catch (ActivityNotFoundException e) {
                    mUploadCallbackAbove = null;
                    return false;
                }
            } else {
                mUploadCallbackAbove = filePathCallback;
                openImageChooserActivity();
            }
            return true;
        }

        /**
         * Callback to indicate that the given WebView is requesting to be displayed in fullscreen mode.
         *
         * @param view A View instance which contains the content that should be displayed fullscreen.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only FrameLayout custom views are shown; any other kind returns right after the
            // superclass call.
            if (!(view instanceof FrameLayout)) {
                return;
            }

            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            view.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);

            // A second request while one view is already fullscreen is refused at once through its
            // callback, so only one custom view is ever attached.
            if (mFullView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mFullView = view;

            if (mFrameLayout != null) {
                mFrameLayout.addView(mFullView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1.0f);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(300);

                mFullView.startAnimation(alphaAnimation);
                mFrameLayout.clearFocus();
                mFullView.requestFocus();
            }
            // The callback is kept for onHideCustomView. The WebViews and nav bar are hidden so
            // the custom view has the whole screen.
            mCustomViewCallback = callback;
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
            if (mSubWebViews != null) {
                mSubWebViews.setVisibility(View.GONE);
            }
            if (mNavBar != null) {
                mNavBar.setVisibility(View.GONE);
            }
        }

        /**
         * Callback to indicate that the view is no longer displayed in fullscreen.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mFullView != null) {
                mFullView.setVisibility(View.GONE);
                mFullView.clearFocus();
                if (mFrameLayout != null) {
                    mFrameLayout.removeView(mFullView);
                    mFrameLayout.requestFocus();
                }
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.requestFocus();
            }
            if (mSubWebViews != null) {
                mSubWebViews.setVisibility(View.VISIBLE);
            }
            if (mNavBar != null) {
                mNavBar.setVisibility(View.VISIBLE);
            }
            // Tells the WebView the custom view is gone after the regular views are visible again;
            // mFullView is reset so a later request is accepted.
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            mFullView = null;
        }


        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is handed to the page through the transport before the message is
            // sent, which is the order WebView requires. It becomes the popup at once, but it is
            // added to the container in a posted task, outside the callback.
            final WebView newWebView = getNewWebView(0);
            if (DEBUG) {
                Log.i(TAG, "onCreateWindow: " + view + " - " + newWebView + " isDialog " + isDialog);
            }
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            mNewWebView = newWebView;
            mSubWebViews.post(new Runnable() {
                @Override
                public void run() {
                    mSubWebViews.addView(newWebView);
                    newWebView.requestFocus();
                }
            });
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (DEBUG) {
                Log.i(TAG, "onCloseWindow: " + window);
            }
            // Closing the main window finishes the activity. Closing the current popup clears it
            // and resets back and forward from the main view's history. A window that is neither
            // is only destroyed.
            closeWebView(window);
            if (window != mWebView) {
                if (mNewWebView == window) {
                    mNewWebView = null;
                    mNavBackBtn.setEnabled(mWebView.canGoBack());
                    mNavForwardBtn.setEnabled(mWebView.canGoForward());
                }
            } else {
                BrowserWebActivity.this.finish();
            }
        }
    }

    /**
     * One instance serves all WebViews: it routes navigation, confirms leaves from whitelisted
     * sites, records each view's load state in its tag, and refreshes the nav and close buttons.
     */
    private class UriWebViewClient extends WebViewClient {
        private List<String> openBrowserList;
        private final String OK_URL[] = new String[]{
                "http://", "https://", "ftp://"
        };
        private final String OPEN_EXT[] = new String[]{
                "market://", "mailto:", "tel:"
        };

        /**
         * Back and forward follow the history of the visible WebView only; history changes in a
         * background view just refresh the close icon.
         */
        @Override
        public void doUpdateVisitedHistory(final WebView webView, String url, boolean isReload) {
            if (webView != null && webView == getCurrentWebView()) {
                mNavBackBtn.setEnabled(webView.canGoBack());
                mNavForwardBtn.setEnabled(webView.canGoForward());
            }
            refreshTopBackView();
        }

        /**
         * Opens each distinct URL in an external app at most once per client, and so once per
         * activity, since the client is shared. A repeat of the same URL, such as a page firing
         * the same link twice, is ignored.
         */
        private void openBrowser(Context context, String url) {
            if (TextUtils.isEmpty(url)) return;
            boolean isOpen = false;
            if (openBrowserList != null) {
                for (int i = 0, size = openBrowserList.size(); i < size; i++) {
                    if (openBrowserList.get(i).equals(url)) {
                        isOpen = true;
                        break;
                    }
                }
            } else {
                openBrowserList = new ArrayList<>();
            }

            if (!isOpen) {
                openBrowserList.add(url);
                WeGamersUtil.openBrowser(context, url);
            }
        }

        /**
         * Always returns true, so the WebView never loads a URL by itself; allowed web URLs are
         * loaded again through view.loadUrl. The checks run in order: empty, .apk downloads,
         * schemes handled by dealScheme, the mailto, tel and market prefixes, and then http, https
         * and ftp after the whitelist check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            if (url.toLowerCase().endsWith(".apk")) {
                openBrowser(view.getContext(), url);
                return true;
            }

            if (dealScheme(view, url)) {
                return true;
            }

            for (int iExt = 0; iExt < OPEN_EXT.length; iExt++) {
                if (url.toLowerCase().startsWith(OPEN_EXT[iExt])) {
                    openBrowser(view.getContext(), url);
                    return true;
                }
            }

            for (int iUrl = 0; iUrl < OK_URL.length; iUrl++) {
                if (url.toLowerCase().startsWith(OK_URL[iUrl])) {
                    if (checkWhiteUrl(view, url)) {
                        view.loadUrl(url);
                    }

                    return true;
                }
            }
            return true;
        }

        /**
         * check is browsing white url ，if not white url now,loading non-white url must set white.
         */
        private boolean checkWhiteUrl(final WebView view, final String url) {
            final String webUrl = view.getUrl();
            if (!getHttpCore().checkWhiteUrl(webUrl)) {
                return true;
            }
            if (getHttpCore().checkWhiteUrl(url)) {
                return true;
            }

            removeGlobalListener();
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserWebActivity.this);
            builder.setMessage(SkinManageUtil.getCharString(BrowserWebActivity.this, 5, mLang));
            builder.setPositiveButton(SkinManageUtil.getCharString(BrowserWebActivity.this, 6, mLang),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            view.loadUrl(url);
                        }
                    });
            builder.setNegativeButton(SkinManageUtil.getCharString(BrowserWebActivity.this, 7, mLang),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialogInterface) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            addOnGlobalListener();
                            WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
                        }
                    });
                }
            });
            builder.show();
            return false;
        }

        /**
         * Marks the view at the start of each load, so a state left over from an earlier failed
         * load is cleared when the network is up; offline, it shows the error view at once.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (WeGamersUtil.isNetworkOnline(getApplicationContext())) {
                view.setTag(WEB_GOOD);
            } else {
                view.setTag(WEB_NO_NETWORK);
                showErrView(true);
            }
            Log.i(TAG, "onPageStarted: " + view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (view != null) {
                // Unblocks the images that initWebView blocked during the load.
                view.getSettings().setBlockNetworkImage(false);
                if (!TextUtils.isEmpty(url)) {
                    // Pages whose URL contains video.html or live.html may autoplay, and their
                    // first video element is started by script; all other pages require a user
                    // gesture for media again.
                    if (url.contains("video.html") || url.contains("live.html")) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            view.getSettings().setMediaPlaybackRequiresUserGesture(false);
                        }
                        view.loadUrl("javascript:(function(){" +
                                "document.getElementsByTagName('video')[0].play();}" +
                                ")()");
                    } else {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            view.getSettings().setMediaPlaybackRequiresUserGesture(true);
                        }
                    }
                }
                // Destroys every other popup below the top child, keeping the main view and the
                // one that just finished. For example, with four children, indices 0 to 2 are
                // checked and the top one is always kept.
                int childCount = mSubWebViews.getChildCount();
                if (childCount > 1) {
                    for (int i = 0, count = childCount - 1; i < count; i++) {
                        View fView = mSubWebViews.getChildAt(i);
                        if (fView instanceof WebView && fView != view && fView != mWebView) {
                            closeWebView((WebView) fView);
                        }
                    }
                }
            }

            // The error view shows when offline or when the view's tag says no network. A
            // WEB_ERROR tag doesn't show the error view; while online it only hides the progress
            // bar.
            boolean has = WeGamersUtil.isNetworkOnline(getApplicationContext());
            int tag = WEB_GOOD;
            if (view != null) {
                if (!has) {
                    tag = WEB_NO_NETWORK;
                    view.setTag(tag);
                } else {
                    Object tagObj = view.getTag();
                    if (tagObj instanceof Integer) {
                        tag = (int) tagObj;
                    }
                }
            }
            showErrView(!has || tag == WEB_NO_NETWORK);

            if (mIvCloseBtn != null && has && tag == WEB_ERROR) {
                mLoadProgress.setVisibility(View.GONE);
            }


            Log.i(TAG, "onPageFinished: " + has);
            super.onPageFinished(view, url);
            refreshTopBackView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load of pages whose certificate cannot be verified
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Host-lookup and connect failures count as no network and so can be retried; other errors
         * are marked WEB_ERROR. The white background covers the transparent WebView.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (view == null) {
                return;
            }

            view.setBackgroundColor(Color.WHITE);

            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT) {
                view.setTag(WEB_NO_NETWORK);
            } else {
                view.setTag(WEB_ERROR);
            }
            Log.e(TAG, "onReceivedError: " + description + " - " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Detaches the view from its parent, then pauses it, clears its cache and history, swaps in
     * plain clients so late callbacks don't reach the shared activity clients, and destroys it.
     * Errors are ignored, so closing a view twice is harmless; the progress bar is always hidden.
     */
    private void closeWebView(WebView window) {
        mLoadProgress.setVisibility(View.GONE);
        if (window != null) {
            try {
                window.removeAllViews();// Remove all the views.

                // Remove the WebView from the parent.
                ViewGroup parent = (ViewGroup) window.getParent();
                if (parent != null) {
                    parent.removeView(window);
                }

                window.onPause();
                window.clearCache(CLEAR_CACHE);

                window.destroyDrawingCache();

                window.clearHistory();
                window.setWebViewClient(new WebViewClient());
                window.setWebChromeClient(new WebChromeClient());
                window.destroy();
            } catch (Throwable e) {
            }

        }
    }

    class LoadJavaScriptToAndroid {
        private WebView mWebView;

        public LoadJavaScriptToAndroid(WebView webView) {
            mWebView = webView;
        }

        @JavascriptInterface
        public void finishWebActivity() {
            // Finishing is posted to the UI thread because bridge calls arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrowserWebActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void networkStatus() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports 1 when Wi-Fi is enabled and 0 otherwise, by calling the page's
                    // networkStatusCallback.
                    int status = WeGamersUtil.isWifiEnable(BrowserWebActivity.this) ? 1 : 0;
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:networkStatusCallback(" + status + ");");
                    }
                }
            });
        }

        @JavascriptInterface
        public void returnGame() {
            finishWebActivity();
        }

        @JavascriptInterface
        public boolean openWegamers(String params) {
            // Always returns true, whether or not openApp launched anything.
            openApp(BrowserWebActivity.this, params);
            return true;
        }

        @JavascriptInterface
        public boolean copyToClipboard(String text) {
            // Uses the content ClipboardManager from Honeycomb on and the older text
            // ClipboardManager before it; any exception returns false.
            try {
                // 得到剪贴板管理器
                if (WeGamersUtil.hasHoneycomb()) {
                    ClipboardManager cmb = (ClipboardManager) BrowserWebActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, text));
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) BrowserWebActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * 打开第三方浏览器
         */
        @JavascriptInterface
        public boolean openExternalBrowser(String url) {
            // Returns true only when an activity resolves the ACTION_VIEW intent and was started;
            // a URL with no handler or one that fails to parse returns false.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(BrowserWebActivity.this.getPackageManager()) != null) {
                    BrowserWebActivity.this.startActivity(intent);
                    return true;
                }
                return false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @JavascriptInterface
        public boolean shareMore(String shareText, String imgUrl) {
            return ShareToApps.share(BrowserWebActivity.this, shareText, imgUrl);
        }

        @JavascriptInterface
        public void getUserInfo(final String strFun) {
            // Runs in a post on the current WebView, then calls the page function named by strFun
            // with a JSON string. For example, strFun "cb" produces
            // javascript:cb('{"deviceid":…,"version":…,"sdkid":…,"accountID":…,"sdkVersion":…}');
            // %1s only sets a minimum width of one character, so both values are inserted
            // unchanged.
            getCurrentWebView().post(new Runnable() {
                @Override
                public void run() {
                    JsonObject object = new JsonObject();
                    object.addProperty("deviceid", WeGamersUtil.getDeviceID(BrowserWebActivity.this));
                    object.addProperty("version", android.os.Build.VERSION.SDK_INT);
                    object.addProperty("sdkid", getSdkParams().getSdkId());
                    object.addProperty("accountID", getSdkParams().getGameAccountId());
                    object.addProperty("sdkVersion", WegamersSDK.ANDROID_SDK_VERSION);

                    String parmStr = object.toString();
                    getCurrentWebView().loadUrl(String.format("javascript:%1s('%2s');", strFun, parmStr));
                }
            });
        }

        @JavascriptInterface
        public void updateUserInfo(String userInfo) {
            // Ignores empty input and JSON that parses to null. Otherwise the page's login data
            // replaces the current model, is saved through HttpCore, and the avatar is refreshed
            // on the UI thread.
            if (TextUtils.isEmpty(userInfo)) {
                return;
            }

            // The user info carries login tokens, so only the event is logged
            MLog.d(TAG, "update userinfo");
            // 保存数据，更新头像
            Gson gson = new Gson();
            LoginModel loginModel = gson.fromJson(userInfo, LoginModel.class);
            if (loginModel == null) {
                return;
            }
            mModel = loginModel;
            mHeadUrl = mModel.headImgUrl;
            getHttpCore().saveLoginData(mModel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initHeadView();
                }
            });
        }

        @JavascriptInterface
        public void uploadUserHead(String headUrl) {
            // Changes only the head image URL, in both the stored login model and the current one,
            // then saves it and refreshes the avatar; with an empty URL or no stored model it does
            // nothing.
            if (TextUtils.isEmpty(headUrl)) {
                return;
            }

            LoginModel loginModel = getHttpCore().getLoginModel();
            if (loginModel == null) {
                return;
            }
            loginModel.headImgUrl = headUrl;
            mModel.headImgUrl = headUrl;
            mHeadUrl = headUrl;

            getHttpCore().saveLoginData(loginModel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initHeadView();
                }
            });

        }

        /**
         * 判断WeGamers是否已安装
         */
        @JavascriptInterface
        public String isInsertWeGamers() {
            // Returns a JSON string such as {"isInsert":true}, so pages get a structured answer
            // rather than a bare boolean.
            boolean isInsertWeGamers = WeGamersUtil.checkAppInstalled(BrowserWebActivity.this, WEGAMERS_PKG_ID);
            JsonObject object = new JsonObject();
            object.addProperty("isInsert", isInsertWeGamers);
            return object.toString();
        }
    }

    /**
     * Reads the target package from the "applicationid" field of the JSON and starts its launcher
     * activity with the whole JSON attached under the extra "jason". A package that isn't
     * installed opens its Google Play page and returns false. An empty launcher list makes next()
     * throw, and the outer catch also returns false.
     */
    private static boolean openApp(Activity activity, String params) {
        if (TextUtils.isEmpty(params)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String packageId = jsonObject.get("applicationid").toString();
            PackageInfo packageinfo = null;
            try {
                packageinfo = activity.getPackageManager().getPackageInfo(packageId, 0);
                Intent resIntent = new Intent(Intent.ACTION_MAIN, null);
                resIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resIntent.setPackage(packageinfo.packageName);
                List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(resIntent, 0);
                ResolveInfo resolveinfo = resolveInfoList.iterator().next();
                if (resolveinfo != null) {
                    String packname = resolveinfo.activityInfo.packageName;
                    String classname = resolveinfo.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("jason", params);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packname, classname);
                    intent.setComponent(cn);
                    activity.startActivity(intent);
                }
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                WeGamersUtil.gotoGooglePlay(activity, packageId, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean dealScheme(WebView view, String url) {
        try {
            if (url.startsWith("intent://")) {
                try {
                    final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    List<ResolveInfo> resolves = view.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    if (resolves.size() > 0) {
                        startActivityIfNeeded(intent, -1);
                    } else {
                        WeGamersUtil.gotoGooglePlay(this, WEGAMERS_PKG_ID, "");
                    }

                    return true;
                } catch (URISyntaxException ex) {
                }
            }

            // Web URLs return false so shouldOverrideUrlLoading can apply its own rules; any other
            // scheme is tried as an ACTION_VIEW intent, start failures are ignored, and true is
            // returned.
            if (url.startsWith("http")) {
                return false;
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception ex) {
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    public void refreshTopBackView () {
        if (getCurrentWebView() == null) {
            return;
        }
        // The condition reduces to not being at home. For example, on a detail page the back icon
        // (tag 2) is shown; on the home page the close icon (tag 5) is shown, and backWebView then
        // finishes the activity.
        if ((getCurrentWebView().canGoBack() && !isAtHome(getCurrentWebView().getUrl())) || !isAtHome(getCurrentWebView().getUrl())) {
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(2, mSkinType));
            mIvCloseBtn.setTag(2);
        } else {
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(5, mSkinType));
            mIvCloseBtn.setTag(5);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the time since the last onResume as a usage event; a zero or negative span, such
        // as a stop within the same second, is not reported.
        long usedTime = TimeUtil.getCurrUnixTime() - startUseTime;
        if (usedTime > 0) {
            TagUsedTimeForDiscussionEvent event = new TagUsedTimeForDiscussionEvent(usedTime);
            IggAgent.getInstance().report(event);
        }
    }
}
