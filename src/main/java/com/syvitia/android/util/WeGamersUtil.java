/*
 * Static helpers for device identity, hashing, connectivity, package and store lookups, opening
 * outside apps and adjusting an activity's window. Only getDeviceID keeps state, and it keeps it
 * through SharedPreferencesUtils. The network checks share one private lookup of the active
 * network, and getNetWorkType and getNetWorkTypeIP test isNetworkOnline first. Starts from a plain
 * Context add FLAG_ACTIVITY_NEW_TASK, and a missing handler is caught instead of thrown.
 */
package com.syvitia.android.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.UUID;

public class WeGamersUtil {

    /**
     * Result holder for getNetWorkTypeIP; strIP is the dotted IPv4 text.
     */
    public static class P2PNetInfo {
        public String strIP;
    }

    /**
     * Prefers the application context, so a caller that keeps the result doesn't keep an activity.
     * Falls back to the argument when getApplicationContext gives null.
     */
    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app == null ? context : app;
    }

    /**
     * A random id made on first use and kept for as long as the app is installed.
     */
    public static String getDeviceID(Context context) {
        String id = SharedPreferencesUtils.getStringPreference(context, "key_device_id", null);
        // A missing id and an empty one both mean no id yet, so a new random UUID is made and
        // committed. Clearing the app's data loses it, and the next call makes a new one.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtils.setEntryPreference(context, "key_device_id", id);
        }
        return id;
    }

    public static String getMD5OfString(String text) {
        // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the device's
        // default charset.
        return getMD5OfBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lower-case hex. */
    public static String getMD5OfBytes(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // %02x pads each byte to two digits and prints a negative byte from its low eight
                // bits, for example -1 as "ff". MD5's 16 bytes therefore always give 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is turned into an unchecked
            // exception and callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which the callers treat the same as no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Being online over any other transport, such as mobile data, gives false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 any other connection.
     */
    public static int getNetWorkType(Context context) {
        if (!isNetworkOnline(context)) {
            return 0;
        }
        // Example: on mobile data isNetworkOnline is true and isWifiEnable is false, so the result
        // is 2.
        return isWifiEnable(context) ? 1 : 2;
    }

    /**
     * The device's own IPv4 address, or null when offline or when it has none.
     */
    public static P2PNetInfo getNetWorkTypeIP(Context context) {
        if (!isNetworkOnline(context)) {
            return null;
        }
        try {
            // Walks the interfaces in the order the system lists them and returns the first IPv4
            // address that isn't loopback. When there are several, that order decides which one
            // wins, and IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        P2PNetInfo info = new P2PNetInfo();
                        info.strIP = address.getHostAddress();
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            // An error while listing interfaces is logged and ends in null, as if there were no
            // address.
            MLog.e("getNetWorkTypeIP " + e.getMessage());
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads this app's own versionCode, giving 0 if its package info can't be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page in the store app, or in a browser when there is no store app.
     */
    public static void gotoGooglePlay(Context context, String packageName, String referrer) {
        // Example: packageName "a.b" with referrer "x" gives "details?id=a.b&referrer=x". An empty
        // or null referrer leaves the parameter out.
        String query = "details?id=" + packageName + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + referrer);
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. With no store
            // app the start throws, and the same query is opened at the web store address instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            openBrowser(context, "https://play.google.com/store/apps/" + query);
        }
    }

    public static void openBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // With no app for the url only a log line is written, and the caller is not told that
            // nothing opened.
            MLog.e("no app opens " + url);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Same rounding as DisplayUtil.dp2px, but with the given context's metrics, which follow
        // that context's configuration.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Hides the system bars until the user swipes them in. */
    public static void fullScreenImmersive(View view) {
        // The LAYOUT_ flags let content draw behind the bars. IMMERSIVE_STICKY makes a swipe show
        // the bars only briefly before they hide again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideBottomUIMenu(Activity activity) {
        // The decor view covers the whole window, so the flags apply to all of it.
        fullScreenImmersive(activity.getWindow().getDecorView());
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            // The flag affects only this activity's window and stays until a call with false
            // clears it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setWindowStatusBarColor(Activity activity, int color) {
        // setStatusBarColor exists only from API 21, so older systems keep their bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** The orientation the game's activity asked for, one of ActivityInfo.SCREEN_ORIENTATION_*. */
    public static int getActivityOrientation(Activity activity) {
        return activity.getRequestedOrientation();
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isLockScreen(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as not locked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /**
     * Whether the SDK runs its service and browser in a process of their own. From Android P a
     * WebView's data directory can't be shared between processes of one app, so there the SDK
     * stays in the game's process; below P it keeps the browser's memory out of the game's.
     */
    public static boolean isTryWeGamersProcess() {
        // Example: API 27 gives true and API 28 gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }
}
