/*
 * Keeps the player's session on the community server and relays its results to the game through a
 * bound callback. action_init stores the params JSON in shared preferences, drops the cached
 * params and HTTP core, and checks the token. On success it marks init complete, tells the
 * callback and fetches the new-message flags. action_check_notice fetches a notice. Each result
 * becomes a MessageEvent carrying the stored red-dot flags and goes as JSON to whichever callback
 * registered through the binder, and a callback that registers after login receives onInitComplete
 * at once.
 */
package com.syvitia.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IIntentService;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.libstatistics.IggAgent;
import com.syvitia.recycler.DefaultApiRecycler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Signs the player in to the community server and tells the game about notices and red dots.
 */
public class WeGamersService extends Service {
    private static final String TAG = "WeGamersService";
    /**
     * Key used both for the start intent's extra and for the shared-preferences entry that holds
     * the params JSON.
     */
    static final String KEY_PARAMS_JSON = "key_params_json";
    /** The connection that start bound, so that stopService can unbind it. */
    private static ServiceCompat.IntentServiceConnection sConnection;

    /**
     * Shared by every ApiCallBack this service creates.
     */
    private final DefaultApiRecycler recycler = new DefaultApiRecycler();
    private HttpCore httpCore;
    private WeGamersSDKParams params;
    /**
     * Set and cleared only through the binder; while it is null, onInitComplete and notices are
     * not delivered to anyone.
     */
    private IRemoteCallback callback;
    /**
     * Once a login succeeds this stays true for the service's lifetime; a later action_init does
     * not reset it.
     */
    private boolean isInitComplete;

    public static void start(Context context, ServiceCompat.IntentServiceConnection connection,
                             WeGamersSDKParams params, String action) {
        start(context, WeGamersService.class, connection, params, action);
    }

    public static void start(Context context, ServiceCompat.IntentServiceConnection connection, String action) {
        start(context, WeGamersService.class, connection, null, action);
    }

    public static void stopService(Context context, Intent intent) {
        if (sConnection != null) {
            // Unbinding does not call onServiceDisconnected; calling it lets the connection
            // unregister its callback, so the next connection registers one again.
            sConnection.onServiceDisconnected(intent.getComponent());
            context.unbindService(sConnection);
            sConnection = null;
        }
        // The stop request is sent even when no connection was bound.
        context.stopService(intent);
    }

    static void start(Context context, Class<? extends WeGamersService> service,
                      ServiceCompat.IntentServiceConnection connection, WeGamersSDKParams params, String action) {
        Intent intent = new Intent(context, service).setAction(action);
        if (params != null) {
            intent.putExtra(KEY_PARAMS_JSON, new Gson().toJson(params));
        }
        context.startService(intent);
        // Binds only when the connection differs from the stored one; for example, action_init
        // followed by action_check_notice with the same connection binds once and sends two start
        // commands.
        if (connection != sConnection) {
            sConnection = connection;
            context.bindService(new Intent(context, service), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The same binder goes to every client; registering replaces any earlier callback, so only the
     * most recent client hears results.
     */
    private final IIntentService.Stub binder = new IIntentService.Stub() {
        @Override
        public void registerRemote(IRemoteCallback remoteCallback) throws RemoteException {
            callback = remoteCallback;
            // Replays the completed login to a client that connects after it.
            if (isInitComplete) {
                remoteCallback.onInitComplete();
            }
        }

        @Override
        public void unregisterRemote() {
            callback = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets onFromBrowserMessage receive posts; onDestroy undoes it so a destroyed
        // instance is not called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action, and an unknown action does nothing.
        String action = intent == null ? null : intent.getAction();
        if ("action_init".equals(action)) {
            String json = intent.getStringExtra(KEY_PARAMS_JSON);
            // Stored first so that later commands, or a recreated instance, read the same params
            // back from preferences.
            SharedPreferencesUtils.setEntryPreference(this, KEY_PARAMS_JSON, json);
            // Clearing both caches makes getSdkParams and getHttpCore rebuild from the JSON just
            // stored, so a changed server url takes effect.
            params = null;
            httpCore = null;
            init();
        } else if ("action_check_notice".equals(action)) {
            checkNotice();
        }
        // Not sticky: Android does not restart the service with a null intent after its process is
        // killed.
        return START_NOT_STICKY;
    }

    /** The params the last action_init stored, or null before any. */
    private WeGamersSDKParams getSdkParams() {
        if (params == null) {
            String json = SharedPreferencesUtils.getStringPreference(this, KEY_PARAMS_JSON, null);
            // An absent or empty entry leaves params null, so the next call reads preferences
            // again.
            params = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, WeGamersSDKParams.class);
        }
        return params;
    }

    private HttpCore getHttpCore() {
        if (httpCore == null) {
            httpCore = new HttpCore();
            // Built once from the params; serverType falls back to NET_SERVER_OUT when unset.
            httpCore.init(this, getSdkParams().getServerType(), getSdkParams().getHttpUrl());
        }
        return httpCore;
    }

    private void init() {
        final WeGamersSDKParams sdkParams = getSdkParams();
        // Without params (no action_init yet, or one with no JSON) nothing is started.
        if (sdkParams == null) {
            return;
        }
        // Statistics reports go to the web url with /statistics/report appended.
        IggAgent.getInstance().init(this, getHttpCore().getWebUrl() + "/statistics/report",
                LanguageUtil.getShowLanguage(), sdkParams.getSdkId());
        getHttpCore().loadWhiteUrlList();
        getHttpCore().checkToken(sdkParams, new ApiCallBack<LoginModel>(recycler) {
            @Override
            public void onResult(int code, String msg, LoginModel loginModel) {
                MLog.e(TAG, "login " + code + " " + msg);
                // Any code other than 1 is only logged, leaving init incomplete and skipping the
                // message check.
                if (code != 1) {
                    return;
                }
                isInitComplete = true;
                if (callback != null) {
                    try {
                        callback.onInitComplete();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // New-message flags are fetched only after a successful login.
                checkNewMessage(sdkParams);
            }
        });
    }

    private void checkNewMessage(final WeGamersSDKParams sdkParams) {
        getHttpCore().checkNewMessage(sdkParams, new ApiCallBack<NewMessageModel>(recycler) {
            @Override
            public void onResult(int code, String msg, NewMessageModel model) {
                if (code != 1 || model == null) {
                    return;
                }
                // The flags are keyed by game account id, the same suffix sendMessage reads them
                // back with.
                getHttpCore().saveGameNewStatus(model.gameNewStatus, sdkParams.getGameAccountId());
                getHttpCore().saveSnsNewStatus(model.snsNewStatus, sdkParams.getGameAccountId());
                // The game gets the flags with no notice, and the returned event is also posted
                // for other EventBus subscribers; this service subscribes only to
                // FromBrowserMessage.
                EventBus.getDefault().post(sendMessage(null));
            }
        });
    }

    private void checkNotice() {
        if (getSdkParams() == null) {
            return;
        }
        // Unlike checkNewMessage, the result goes to the game only and is not posted on EventBus.
        getHttpCore().checkNewNoticeMessage(getSdkParams(), new ApiCallBack<NoticeModel>(recycler) {
            @Override
            public void onResult(int code, String msg, NoticeModel notice) {
                // A failed code or a null notice sends nothing; a notice travels with the flags
                // currently stored.
                if (code == 1 && notice != null) {
                    sendMessage(notice);
                }
            }
        });
    }

    /**
     * The browser cleared or changed the red dot: tell the game the state it has now.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFromBrowserMessage(FromBrowserMessage message) {
        // Every message type, login or red dot, triggers a resend on the main thread; with no
        // params it is ignored.
        if (getSdkParams() != null) {
            sendMessage(null);
        }
    }

    /**
     * Sends the game the notice, if any, with the stored red-dot state.
     */
    private MessageEvent sendMessage(NoticeModel notice) {
        // The flags are read from storage rather than from the last answer, so a change saved
        // elsewhere under this account id is included.
        String suffix = getSdkParams().getGameAccountId();
        MessageEvent event = new MessageEvent();
        event.noticeMsg = notice;
        event.isHasGameNewMsg = getHttpCore().isGameNewRedot(suffix);
        event.isHasSnsNewMsg = getHttpCore().isSnsNewReddot(suffix);
        // Without a connected callback the event is only built and returned.
        if (callback != null) {
            try {
                callback.onNoticeMessage(new Gson().toJson(event));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return event;
    }
}
