/*
 * Keeps one shared instance that a game uses to start a background service, check for notice
 * messages and open a browser activity. Callers set parameters with setSdkParams and then call
 * initialize. initialize checks the parameters, tells WGSDKInitListener.onShowEntrance whether the
 * API level allows use, and starts WeGamersServiceForProcess or WeGamersService, depending on
 * WeGamersUtil.isTryWeGamersProcess. When the service binds, WGServiceConnection registers an
 * IRemoteCallback stub. That stub sets isInitComplete, passes the red-dot state to the game and
 * hands notice events to showNoticeDialog, posting listener calls to the main-thread handler.
 * onResume starts the service again with the stored parameters, onPause stops it, and onDestroy
 * also closes any dialog and drops the shared instance.
 */
package com.syvitia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

public class WegamersSDK {

    /**当前版本号.*/
    public static final int ANDROID_SDK_VERSION = 30000011;
    private static final String TAG = "WegamersSDK";
    /**
     * Cleared by onDestroy, so the next getInstance call builds a new object with no parameters,
     * context or listeners.
     */
    private static WegamersSDK mInstance;
    private WeGamersSDKParams mSdkParams;
    /**
     * Set by initialize and replaced by checkNewNoticeMessage(Activity); the notice dialog only
     * shows while this is an Activity that is not finishing.
     */
    private Context ctx;
    private WGMsgReddotListener mReddotListener;
    /**
     * Non-null while a notice dialog is shown; it stops a second notice from opening until view,
     * close or cancel clears it.
     */
    private Dialog mNoticeDialog;
    private Handler handler = new Handler(Looper.getMainLooper());
    private WGServiceConnection mWGServiceConnection;
    /**
     * Built once per binding and cleared in onServiceDisconnected, so the next binding registers a
     * new stub.
     */
    private IRemoteCallback.Stub mServiceCallback;
    /**
     * Set to false at the start of initialize and to true by the service's onInitComplete
     * callback; while it is false, notice checks are delayed.
     */
    private boolean isInitComplete;
    /**
     * While true, showNoticeDialog shows nothing; checkMessage sets it back to false on every
     * check request.
     */
    private boolean isInComBat;
    private WGSDKInitListener mInitListener;
    public static boolean isNotCanUse;

    static {
        // Evaluated once when the class loads: true below API 21 (Lollipop), where
        // checkNewNoticeMessage returns 6003 and initialize reports onShowEntrance(false).
        isNotCanUse = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * SDK Singleton
     * @return WegamersSDK
     */
    public static WegamersSDK getInstance() {
        // Created lazily on first call, with no locking; after onDestroy sets it to null, the next
        // call creates a new instance.
        if (mInstance == null) {
            mInstance = new WegamersSDK();
        }
        return mInstance;
    }

    /**
     * game startup initialization service
     * 初始化接口主要
     * @param context  上下文
     * @return int  0:success  6000:gameaccid is null 6001:sdkid is null 6002:sessionKey is null 6004 params is null
     */
    public int initialize(Context context) {
        return initialize(context, null);
    }

    /**
     * game startup initialization service
     * 初始化接口主要
     * @param context
     * @param initListener
     * @return int  0:success  6000:gameaccid is null 6001:sdkid is null 6002:sessionKey is null 6004:params is null
     */
    public int initialize(final Context context, WGSDKInitListener initListener) {
        // The context and listener are stored before the parameters are checked, so they are kept
        // even when an error code is returned.
        this.ctx = context;
        this.mInitListener = initListener;
        int iRet = checkParams();
        MLog.e("WeGamersSDK version "+ANDROID_SDK_VERSION);
        MLog.e("WeGamersSDK initialize check iRet ="+iRet);
        // checkParams returns 0 or a positive code, so any failure returns before the service
        // starts; for example, params with an empty session key return 6002.
        if (iRet > 0) {
            return iRet;
        }
        MLog.e("WeGamersSDK initialize start");
        // Reset so that a notice check made from now on waits until the service reports completion
        // again.
        isInitComplete = false;

        // The entrance callback runs on the caller's thread before the service is started.
        checkISCanUser();


        // Both branches pass the params and the init action; the process variant is chosen when
        // isTryWeGamersProcess returns true.
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(context, getConnection(), mSdkParams, "action_init");
        } else {
            WeGamersService.start(context, getConnection(), mSdkParams, "action_init");
        }
        return iRet;
    }

    /**
     * 根据版本判断是否能不能使用
     */
    private void checkISCanUser() {
        // Reports true on API 21 and above and false below it; nothing happens when no listener
        // was given.
        if (!isNotCanUse){
            if (mInitListener != null) {
                mInitListener.onShowEntrance(true);
            }
        }else {
            if (mInitListener != null) {
                mInitListener.onShowEntrance(false);
            }
        }

    }

    private ServiceCompat.IntentServiceConnection getConnection() {
        // One connection is reused across service starts until stopService drops it; the next
        // start then builds a new one.
        if (mWGServiceConnection == null) {
            mWGServiceConnection = new WGServiceConnection();
        }
        return mWGServiceConnection;
    }

    /**
     * message callback
     * 消息回调监听
     *
     * @param reddotListener
     */
    public void setWGMsgReddotListener(WGMsgReddotListener reddotListener) {
        mReddotListener = reddotListener;
    }

    /**
     * Checks for a new notice message using the stored context, which must be an Activity.
     */
    @Deprecated
    public int checkNewNoticeMessage() {
        // Returns -1 when the stored context is null or is not an Activity, for example when
        // initialize was given an application context.
        if (!(ctx instanceof Activity)) {
            return -1;
        }
        return checkNewNoticeMessage((Activity) ctx);
    }

    public int checkNewNoticeMessage(Activity activity) {
        if (activity == null) {
            return -1;
        }
        // The activity replaces the stored context before any check, so it hosts any later notice
        // dialog even when this call returns an error.
        ctx = activity;
        // 6003 is returned before the parameter checks, so an old device gets 6003 even when
        // parameters are missing.
        if (isNotCanUse){
            return 6003;
        }

        int iRet = checkParams();
        if (iRet > 0) {
            return iRet;
        }


        // Before init completes, the check runs once after 3000 ms on the main thread; the flag is
        // not read again when the delayed check runs.
        if (!isInitComplete) {
            MLog.e("WeGamersSDK isInitComplete false");
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkMessage();
                }
            }, 3000);
        } else {
            checkMessage();
        }

        return iRet;
    }


    private void checkMessage() {
        isInComBat = false;
        MLog.e("WeGamersSDK checkNewNoticeMessage start");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            // Unlike initialize, this start passes only the action and no parameters.
            WeGamersServiceForProcess.start(ctx, getConnection(), "action_check_notice");
        } else {
            WeGamersService.start(ctx, getConnection(), "action_check_notice");
        }
    }

    public void setInComBat(boolean inComBat) {
        isInComBat = inComBat;
    }

    /**
     * showDialog
     *
     * @param event
     */
    synchronized private void showNoticeDialog(final MessageEvent event) {
        if (event == null || event.noticeMsg == null) {
            return;
        }
        if (ctx == null || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()
                || isInComBat) {
            return;
        }
        // Notices that arrive while a dialog is shown are dropped, not queued.
        if (mNoticeDialog != null) {
            return;
        }
        // The UI work is posted to the main looper because this method can be reached from the
        // remote callback off the main thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Combat and a held dialog are checked again on the main thread because either may
                // have been set after this runnable was posted.
                if (isInComBat || mNoticeDialog != null){
                    return;
                }
                ViewGroup rootView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.layout_notice_dialog, null);
                mNoticeDialog = new Dialog(ctx, R.style.Dialog);
                mNoticeDialog.setContentView(rootView);
                // The back key and a touch outside cancel it; that clears the field as well.
                mNoticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mNoticeDialog = null;
                    }
                });
                ImageView iv_img = rootView.findViewById(R.id.iv_img);
                TextView tv_content = rootView.findViewById(R.id.tv_content);
                TextView txt_viewNotice = rootView.findViewById(R.id.txt_view_notice);
                txt_viewNotice.setText(SkinManageUtil.getCharString(ctx, 4, LanguageUtil.getShowLanguage()));
                int screenWidth = DisplayUtil.getScreenWidth();
                int screenHeight = DisplayUtil.getScreenHeight();

                // The shorter screen side sets the text width in both orientations: at 2340x1080
                // the maximum is 1080 minus dp2px(80) and the minimum is 540, and at 1080x2340 the
                // maximum is 1080 minus dp2px(180) and the minimum is 540.
                if (screenWidth > screenHeight) {
                    //transverse screen
                    tv_content.setMaxWidth(screenHeight - DisplayUtil.dp2px(80));
                    tv_content.setMinWidth(screenHeight / 2);
                } else {
                    tv_content.setMaxWidth(screenWidth - DisplayUtil.dp2px(180));
                    tv_content.setMinWidth(screenWidth / 2);
                }

                tv_content.setText(event.noticeMsg.content);
                // The image is loaded only when a URL is present; otherwise the ImageView keeps
                // whatever the layout gives it.
                if (!TextUtils.isEmpty(event.noticeMsg.imgUrl)) {
                    SimpleImageLoader.getInstance().displayImage(iv_img, event.noticeMsg.imgUrl);
                }
                // The window is shown while not focusable, and the flag is cleared only after
                // fullScreenImmersive, so the immersive flags are applied before the dialog takes
                // focus.
                mNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                mNoticeDialog.show();
                WeGamersUtil.fullScreenImmersive(mNoticeDialog.getWindow().getDecorView());
                mNoticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                txt_viewNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog field is cleared on view, close and cancel, which lets the next
                        // notice show.
                        mNoticeDialog.dismiss();
                        mNoticeDialog = null;
                        // The whole notice is turned into JSON with Gson and passed, with its
                        // target URL, to the browser activity that matches the service mode.
                        if (WeGamersUtil.isTryWeGamersProcess()) {
                            BrowserWebActivityForProcess.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl,
                                    new Gson().toJson(event.noticeMsg));
                        } else {
                            BrowserWebActivity.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl,
                                    new Gson().toJson(event.noticeMsg));
                        }

                    }
                });
                rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mNoticeDialog.dismiss();
                        mNoticeDialog = null;
                    }
                });
            }
        });

    }


    /**
     * call by onResume
     */
    public void onResume() {
        // Does nothing until a context and params have been stored; it sends action_init again but
        // does not reset isInitComplete.
        if (ctx == null || mSdkParams == null) {
            return;
        }

        MLog.e("WegamersSDK", "onResume");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams, "action_init");
        } else {
            WeGamersService.start(ctx, getConnection(), mSdkParams, "action_init");
        }
    }

    /**
     * call by onpause
     */
    public void onPause() {
        if (ctx == null) {
            return;
        }
        MLog.e("WegamersSDK", "onPause");
        // The service is stopped on every pause, so onResume has to start and bind it again.
        stopService();
    }

    /**
     * call by onDestroy
     * stops the service and releases the singleton
     */
    public void onDestroy() {
        if (ctx == null) {
            return;
        }

        MLog.e("WegamersSDK", "onDestroy");

        stopService();

        // Any open notice is closed so it does not outlive the activity that hosts it.
        if (mNoticeDialog != null) {
            mNoticeDialog.dismiss();
        }
        mNoticeDialog = null;
        mInstance = null;
    }

    private void stopService() {
        if (WeGamersUtil.isTryWeGamersProcess()) {
            // An explicit Intent for the service class in use is built from the stored context.
            WeGamersServiceForProcess.stopService(ctx, new Intent(ctx, WeGamersServiceForProcess.class));
        } else {
            WeGamersService.stopService(ctx, new Intent(ctx, WeGamersService.class));
        }
        // Dropping the reference makes getConnection create a new connection on the next start.
        if (mWGServiceConnection != null) {
            mWGServiceConnection = null;
        }
    }

    /**
     * 启动浏览器，进入中心页面
     *
     * @param context  上下文
     */
    public int startBrowser(Context context) {
        // Only the parameters are checked; neither isNotCanUse nor init completion is required to
        // open the center.
        int iRet = checkParams();
        if (iRet > 0) {
            return iRet;
        }
        MLog.e("WeGamersSDK startBrowser start");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            BrowserWebActivityForProcess.startBrowserWebActivity(context);
        } else {
            BrowserWebActivity.startBrowserWebActivity(context);
        }
        // Opening the center reports the red dot as cleared to the game.
        if (mReddotListener != null) {
            mReddotListener.onMsgReddot(false);
        }
        return iRet;
    }

    /**
     * open by webview url
     * @param context
     * @param url
     * @return
     */
    public int startBrowser(Context context , String url) {
        int iRet = checkParams();
        if (iRet > 0) {
            return iRet;
        }
        MLog.e("WeGamersSDK startBrowser2 start");

        if (WeGamersUtil.isTryWeGamersProcess()) {
            // No notice JSON goes with a plain URL, so null is passed as the extra.
            BrowserWebActivityForProcess.startBrowserWebActivity(context,url , null);
        } else {
            BrowserWebActivity.startBrowserWebActivity(context,url , null);
        }
        return iRet;
    }

    /**
     * check game params
     *
     * @return
     */
    private int checkParams() {
        // Checks run in order and the first failure decides the code; for example, params with
        // both an empty account id and an empty sdk id return 6000. TextUtils.isEmpty treats null
        // and "" alike.
        if (mSdkParams == null) {
            MLog.e(TAG, "game params == null");
            return 6004;
        } else if (TextUtils.isEmpty(mSdkParams.getGameAccountId())) {
            MLog.e(TAG, "game id == null");
            return 6000;
        } else if (TextUtils.isEmpty(mSdkParams.getSdkId())) {
            MLog.e(TAG, "game sdkId == null");
            return 6001;
        } else if (TextUtils.isEmpty(mSdkParams.getSessionkey())) {
            MLog.e(TAG, "game sessionkey == null");
            return 6002;
        }
        return 0;
    }

    /**
     * game server address environments
     */
    public enum NET_SERVER {
        /**
         * dev
         */
        NET_SERVER_DEV,
        /**
         * test
         */
        NET_SERVER_QA,
        /**
         * release
         */
        NET_SERVER_OUT
    }


    /**
     * reddot notice monitor
     */
    public static interface WGMsgReddotListener {
        /**
         * call back
         * @param reddot true:have reddot /false:don't have reddot
         */
        void onMsgReddot(boolean reddot);
    }

    /**
     * onShowEntrance is called synchronously from initialize, while onInitComplete is posted to
     * the main thread after the service callback arrives.
     */
    public static interface WGSDKInitListener {
        /**
         * call init success back
         */
        void onInitComplete();

        void onShowEntrance(boolean isShow);
    }

    /**
     * Set game parameters
     *
     * @param sdkParams
     */
    public void setSdkParams(WeGamersSDKParams sdkParams) {
        // Must be called before initialize; without it, initialize, checkNewNoticeMessage and
        // startBrowser return 6004, and onResume does nothing.
        this.mSdkParams = sdkParams;
    }

    public Handler getHandler() {
        // Returns the main-looper handler, creating one if the field is null.
        if (handler != null) {
            return handler;
        }
        handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * Service connection that registers the remote callback
     */
    class WGServiceConnection extends ServiceCompat.IntentServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            // mIntentService is read after the superclass call, and registration happens only when
            // it is set.
            if (mIntentService != null) {
                try {
                    // The stub is created and registered once per binding, so a second connect
                    // event on the same binding does not register it again.
                    if (mServiceCallback == null) {
                        mServiceCallback = new IRemoteCallback.Stub() {

                            @Override
                            public void onNoticeMessage(String message) throws RemoteException {
                                MLog.e(TAG, "onNoticeMessage " + message);
                                if (TextUtils.isEmpty(message)) {
                                    return;
                                }
                                final MessageEvent event = new Gson().fromJson(message, MessageEvent.class);

                                if (ctx == null) {
                                    return;
                                }
                                // The red-dot update is posted to the main thread, while the
                                // dialog check below runs at once and posts its own UI work.
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mReddotListener != null) {
                                            MLog.e(TAG, "onMsgReddot");
                                            mReddotListener.onMsgReddot(event.isHasGameNewMsg);
                                        } else {
                                            MLog.e(TAG, "mReddotListener is Null");
                                        }
                                    }
                                });

                                // The event is passed even when the message carries no notice;
                                // showNoticeDialog returns early in that case.
                                showNoticeDialog(event);
                            }

                            @Override
                            public void onInitComplete() throws RemoteException {
                                MLog.e(TAG, "onInitComplete");
                                // The flag is set even when no context is stored; only the
                                // listener call is skipped.
                                isInitComplete = true;

                                if (ctx == null) {
                                    return;
                                }
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mInitListener != null) {
                                            mInitListener.onInitComplete();
                                        }
                                    }
                                });
                            }
                        };
                        mIntentService.registerRemote(mServiceCallback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // An error from unregisterRemote is only printed, and the finally block still clears
            // both references so the next binding starts fresh.
            if (mIntentService != null) {
                try {
                    MLog.e(TAG, "onServiceDisconnected");
                    mIntentService.unregisterRemote();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    mIntentService = null;
                    mServiceCallback = null;
                }
            }
            // The superclass runs after the local cleanup, because mIntentService has to be read
            // before it is dropped.
            super.onServiceDisconnected(className);
        }
    }
}
