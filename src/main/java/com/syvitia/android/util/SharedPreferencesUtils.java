/*
 * Reads and writes single values in one private preferences file. Every write uses commit, so the
 * value is on disk before the setter returns.
 */
package com.syvitia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SharedPreferencesUtils {
    private static final String PREF_NAME = "wegamers_sdk";

    /**
     * Looked up on each call, but the platform caches the instance per file name, so all callers
     * share one in-memory copy.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives defaultValue when the key is absent.
     */
    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void setEntryPreference(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void setEntryPreference(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }
}
