/*
 * Acts as the single entry point for the statistics library: init captures the application
 * context, the manifest app key, the server URL, language and channel and saves them to shared
 * preferences, and bindUserIdentifier adds the user id later. report checks that a user id exists
 * in memory or in preferences, then hands the event to BaseEvent.report. That method rebuilds the
 * header from the stored values, not from this object's fields. init must run before
 * bindUserIdentifier or report, since both depend on the context it stores.
 */
package com.syvitia.libstatistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.libstatistics.config.AgentConfig;
import com.syvitia.libstatistics.event.BaseEvent;
import com.syvitia.libstatistics.storage.AgentUtils;
import com.syvitia.libstatistics.storage.PreferencesHelper;

public class IggAgent {
    private static IggAgent instance = new IggAgent();

    public static IggAgent getInstance() {
        return instance;
    }

    private Context context;
    private String userId;
    private String channel;
    private String language;
    private String url;
    private String appId;
    private boolean isGuest;
    private IggAgent(){}
    private String defaultEventIdOne = "09000001";
    private String defaultEventIdTwo = "09000002";
    private boolean initialized = false;
    /**
     * Every argument goes through saveConfig, so calling init again overwrites the stored values,
     * except those passed as null or empty, which keep what was stored before.
     */
    public void init(Context mContext, String mUrl, String language, String mChannel) {
        context = WeGamersUtil.getAppContext(mContext);
        appId = AgentUtils.getAppKey(mContext);
        url = mUrl;
        this.language = language;
        channel = mChannel;
        saveConfig(mContext);

        if(AgentConfig.DEBUG) Log.e("IGGAgent","IGGAgent init success , please bind userIdentifier after login");
    }

    public void bindUserIdentifier(String user) {
        if (context == null) {
            if(AgentConfig.DEBUG) Log.e("IGGAgent","Must Transfer IGGAgent.init(Context mContext, String url, String language, String channel) before this");
            return;
        }
        userId = user;
        saveConfig(context);
        if(AgentConfig.DEBUG) Log.e("IGGAgent","Bind userIdentifier success ");
    }

    /**
     * When the field is empty it falls back to the stored id, using "0" when none was stored. It
     * reports failure only by throwing, which report turns into a silent drop.
     */
    private void checkUserId() throws Exception {
        if (context == null && AgentConfig.DEBUG) {
            Log.e("IGGAgent","Must Transfer IGGAgent.init(Context mContext, String mUrl, String language, String mChannel) before this");
            throw new Exception();
        }

        if(TextUtils.isEmpty(userId)){
            userId = PreferencesHelper.getString(context, "userId", "0");

            if(TextUtils.isEmpty(userId)){
                Log.e("IGGAgent","Must Transfer IGGAgent.bindUserIdentifier(String userid) before this");
                throw new Exception();
            }
        }

    }

    /**
     * Empty values are skipped so that an earlier stored value survives; the guest flag is written
     * every time with the field's current value.
     */
    private void saveConfig(Context context) {
        if(!TextUtils.isEmpty(appId)){
            PreferencesHelper.putString(context, "app_id", appId);
        }

        if(!TextUtils.isEmpty(url)){
            MLog.d("IGGAgent","setUrl, cache = " + url);
            PreferencesHelper.putString(context, "url", url);

        }else{
            Log.e("IGGAgent","URL = null , you must init it");
        }

        if(!TextUtils.isEmpty(userId)){
            PreferencesHelper.putString(context, "userId", userId);
        }

        if(!TextUtils.isEmpty(channel)){
            PreferencesHelper.putString(context, "channel", channel);
        }

        if(!TextUtils.isEmpty(language)){
            PreferencesHelper.putString(context, "language", language);
        }
        PreferencesHelper.putBoolean(context, "key_isguest", isGuest);
    }

    /**
     * When checkUserId throws, the event is dropped and failed is not called; otherwise the event
     * posts itself using the stored configuration.
     */
    public void report(BaseEvent event){
        try {
            checkUserId();
        } catch (Exception e) {
            return;
        }
        event.report(context);
    }


}
