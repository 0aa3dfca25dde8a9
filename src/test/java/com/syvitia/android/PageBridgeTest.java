/*
 * Drives the JavaScript bridge that the community browser registers on its WebView under the name
 * "android", calling its methods directly as page script would. Each test gets a signed-in browser
 * from the base class and then fetches the bridge from the WebView shadow. Results come back as
 * return values, as a javascript: call the bridge loads into the WebView (read through loadedUrl),
 * or as changes to the stored login model, the browser's views and the application shadow.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.Test;

public class PageBridgeTest extends SdkTestBase {

    /**
     * Casts whatever the WebView holds under "android", so the cast fails if the activity
     * registered another type under that name.
     */
    private BrowserWebActivity.LoadJavaScriptToAndroid bridge(BrowserWebActivity browser) {
        return (BrowserWebActivity.LoadJavaScriptToAndroid) shadowOf(webView(browser)).getJavascriptInterface("android");
    }

    @Test
    public void pageLearnsTheNetworkAndUserAndCanCloseTheBrowser() {
        BrowserWebActivity browser = signedInBrowser(params());
        BrowserWebActivity.LoadJavaScriptToAndroid bridge = bridge(browser);
        bridge.networkStatus();
        // The expected argument is 1 when the application's Wi-Fi check reports enabled and 0
        // otherwise, so the assertion holds in either network state.
        assertEquals("javascript:networkStatusCallback(" + (WeGamersUtil.isWifiEnable(app) ? 1 : 0) + ");", loadedUrl(browser));

        bridge.getUserInfo("onUser");
        // Unlike networkStatus, the user callback is read only after the main looper is idled, so
        // any work queued there has run first.
        shadowOf(Looper.getMainLooper()).idle();
        String call = loadedUrl(browser);
        // Only the ends of the JSON are pinned: it opens with the device id and closes with the
        // sdk id and account id from params() and the SDK version, leaving the fields between
        // free.
        assertTrue(call, call.startsWith("javascript:onUser('{\"deviceid\":\"" + WeGamersUtil.getDeviceID(app) + "\""));
        assertTrue(call, call.endsWith("\"sdkid\":\"42\",\"accountID\":\"10001\",\"sdkVersion\":30000011}');"));
        assertEquals("{\"isInsert\":false}", bridge.isInsertWeGamers());

        bridge.returnGame();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pageHandsWorkToOtherApps() {
        BrowserWebActivity browser = signedInBrowser(params());
        BrowserWebActivity.LoadJavaScriptToAndroid bridge = bridge(browser);
        // Nothing is installed for com.other.game yet, so the bridge opens the store page for that
        // id and still returns true.
        assertTrue(bridge.openWegamers("{\"applicationid\":\"com.other.game\"}"));
        assertEquals(Uri.parse("market://details?id=com.other.game"), shadowOf(app).getNextStartedActivity().getData());

        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // A MAIN/LAUNCHER filter makes the package launchable, so the same call now starts that
        // activity and passes the original JSON under the "jason" extra.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        bridge.openWegamers("{\"applicationid\":\"com.other.game\"}");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        assertEquals("{\"applicationid\":\"com.other.game\"}", launch.getStringExtra("jason"));

        assertTrue(bridge.copyToClipboard("GIFT-CODE"));
        assertEquals("GIFT-CODE", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        Intent view = new Intent("android.intent.action.VIEW", Uri.parse("https://news.example/"));
        // No activity resolves the VIEW intent yet, so this returns false; once a resolver is
        // added for that exact intent, the call returns true and starts it.
        assertFalse(bridge.openExternalBrowser("https://news.example/"));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "com.browser";
        browserApp.activityInfo.name = "com.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browserApp);
        assertTrue(bridge.openExternalBrowser("https://news.example/"));
        assertEquals(view.getData(), shadowOf(app).getNextStartedActivity().getData());

        assertTrue(bridge.shareMore("Join me", "https://img.example/a.png"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text and the image link reach the chooser's inner intent joined by a newline.
        assertEquals("Join me\nhttps://img.example/a.png",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageUpdatesTheStoredUserAndHeadImage() {
        BrowserWebActivity browser = signedInBrowser(params());
        BrowserWebActivity.LoadJavaScriptToAndroid bridge = bridge(browser);
        String head = server.baseUrl() + "/img/new-head.png";
        // The head URL points at the local server, so the image can load; storing it also makes
        // the head view visible.
        bridge.uploadUserHead(head);
        assertEquals(head, HttpCore.getLoginModel(app).headImgUrl);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.img_head).getVisibility());

        // An empty headImgUrl hides the head view, while the new access token replaces the stored
        // one.
        bridge.updateUserInfo("{\"uin\":\"900001\",\"accessToken\":\"t2\",\"headImgUrl\":\"\"}");
        assertEquals("t2", HttpCore.getLoginModel(app).accessToken);
        assertEquals(View.GONE, browser.findViewById(R.id.img_head).getVisibility());
    }
}
