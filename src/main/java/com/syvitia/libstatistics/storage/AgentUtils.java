/*
 * Reads the app key from manifest meta-data and returns the configuration values that IggAgent
 * stores in shared preferences, under the same keys it writes.
 */
package com.syvitia.libstatistics.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvitia.libstatistics.config.AgentConfig;

public class AgentUtils {
    private static String TAG = "Utils";
    /**
     * Returns "" for a null context, a missing IGG_APPKEY entry or any exception, including a
     * manifest with no meta-data at all, whose null bundle throws inside the try.
     */
    public static String getAppKey(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                String appKey = ai.metaData.getString(AgentConfig.APP_KEY_META);
                if (appKey != null) {
                    return appKey;
                } else {
                    if(AgentConfig.DEBUG) Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                }
            }

        } catch (Exception e) {
            if(AgentConfig.DEBUG){
                Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getAppId(Context context) {
        return PreferencesHelper.getString(context, "app_id","");
    }

    public static String getUrl(Context context) {
        return PreferencesHelper.getString(context, "url","");
    }

    /**
     * Defaults to "" here, whereas IggAgent.checkUserId reads the same key with a "0" default;
     * HeadBuilder drops the userId field when this returns empty.
     */
    public static String getUserId(Context context) {
        return PreferencesHelper.getString(context, "userId","");
    }

    public static String getChannel(Context context) {
        return PreferencesHelper.getString(context, "channel","");
    }

    public static String getLanguage(Context context) {
        return PreferencesHelper.getString(context, "language","");
    }

    /**
     * Defaults to false until IggAgent has saved the flag.
     */
    public static Boolean isGuest(Context context) {
        return PreferencesHelper.getBoolean(context, "key_isguest",false);
    }
}
