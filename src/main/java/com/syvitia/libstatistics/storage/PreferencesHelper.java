/*
 * Wraps one private shared preferences file named by AgentConfig.PREF_NAME, with typed reads that
 * take defaults and typed writes. Each write opens its own editor and commits synchronously, so
 * the value is on disk when the call returns, and every put is a separate disk write.
 */
package com.syvitia.libstatistics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.libstatistics.config.AgentConfig;

public class PreferencesHelper {


    /**
     * Fetched on every call; the platform returns the same cached instance for a given file name,
     * so repeated lookups share state.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(AgentConfig.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * Same as the three-argument form with "" as the default.
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }
    /**
     * Boxed to Integer on return; callers such as ReportCounter unbox it at once.
     */
    public static Integer getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
