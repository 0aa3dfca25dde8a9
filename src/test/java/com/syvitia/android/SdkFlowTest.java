/*
 * Exercises the SDK's public flow against the local community server: initialize, the notice check
 * and its dialog, the community browser, pause and resume of the bound service, and the skinned
 * browser layouts. Listeners installed by the base class append strings to heard, so the order and
 * content of callbacks are asserted as list entries. host.waitFor polls until asynchronous work
 * such as server replies has landed. Static values such as WegamersSDK.isNotCanUse and
 * Build.VERSION.SDK_INT are changed inside try blocks and restored in finally, so later tests see
 * the defaults.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.client.aidl.IIntentService;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class SdkFlowTest extends SdkTestBase {

    @Test
    public void initializeShowsEntranceThenCompletesAndSendsTheRedDot() {
        initializedGame(params());
        // The entrance callback and the initialize return code 0 are both recorded before
        // initialize returns, so heard holds exactly these two entries at this point.
        assertEquals(Arrays.asList("entrance true", "initialize 0"), heard);
        assertTrue(host.waitFor(() -> heard.contains("red dot true")));
        // An index above 1 shows that init complete arrives only after the two synchronous
        // entries.
        assertTrue(heard.indexOf("init complete") > 1);
    }

    @Test
    public void initializeAndNoticeCheckRefuseMissingParamsAndOldSystems() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing has been passed to setSdkParams in this test, so initialize refuses with 6004.
        assertEquals(6004, WegamersSDK.getInstance().initialize(game));
        WeGamersSDKParams params = params();
        // Each missing field is refused with its own code: a null session key gives 6002, an empty
        // sdk id 6001 from startBrowser, a null account id 6000 from the notice check, and a null
        // activity -1.
        params.setSessionkey(null);
        WegamersSDK.getInstance().setSdkParams(params);
        assertEquals(6002, WegamersSDK.getInstance().initialize(game));
        params.setSdkId("");
        assertEquals(6001, WegamersSDK.getInstance().startBrowser(game));
        params.setGameAccountId(null);
        assertEquals(6000, WegamersSDK.getInstance().checkNewNoticeMessage(game));
        assertEquals(-1, WegamersSDK.getInstance().checkNewNoticeMessage(null));
        // None of the refused calls may start a service.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // The flag is static and would leak into other tests, so it is reset in finally; while
        // set, the entrance is reported as false and the notice check returns 6003.
        WegamersSDK.isNotCanUse = true;
        try {
            initializedGame(params());
            assertEquals("entrance false", heard.get(0));
            assertEquals(6003, WegamersSDK.getInstance().checkNewNoticeMessage(game));
        } finally {
            WegamersSDK.isNotCanUse = false;
        }
    }

    @Test
    public void noticeDialogShowsTheServerTextAndItsViewButtonOpensTheNotice() {
        Activity game = initializedGame(params());
        // A return of 0 only accepts the check; the dialog appears after the server's notice
        // arrives, hence the wait.
        assertEquals(0, WegamersSDK.getInstance().checkNewNoticeMessage(game));
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Season 3 starts this weekend: join the community event!",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("View", ((TextView) dialog.findViewById(R.id.txt_view_notice)).getText().toString());

        // After the first dialog is cancelled, a second check must show a new dialog instance,
        // which the wait detects by comparing against the old one.
        dialog.cancel();
        WegamersSDK.getInstance().checkNewNoticeMessage(game);
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != dialog));
        Dialog next = ShadowDialog.getLatestDialog();
        next.findViewById(R.id.txt_view_notice).performClick();
        // Clicking View dismisses the dialog and starts BrowserWebActivity with the notice URL as
        // an extra.
        assertFalse(next.isShowing());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/community/notice/3", open.getStringExtra(BrowserWebActivity.EXTRA_SNS_DETAILS_URL));
        // The started intent is replayed into a real activity to check that the browser appends
        // the sign-in query, starting with gameid, to the notice URL.
        BrowserWebActivity browser = Robolectric.buildActivity(BrowserWebActivity.class, open).setup().get();
        assertTrue(host.waitFor(() -> String.valueOf(loadedUrl(browser)).startsWith(server.baseUrl() + "/community/notice/3?gameid=1051&")));
    }

    @Test
    public void startBrowserLoadsTheCommunityHomeWithTheSignInParameters() {
        BrowserWebActivity browser = signedInBrowser(params());
        Uri home = Uri.parse(loadedUrl(browser));
        // Clearing the query isolates the path; the parameter names are then compared as an
        // ordered list, so their order in the URL is part of the expectation.
        assertEquals(server.baseUrl() + "/community/home", home.buildUpon().clearQuery().build().toString());
        assertEquals(Arrays.asList("gameid", "accessToken", "macKey", "lang", "uin", "theme", "deviceid", "sdkVersion"),
                Arrays.asList(home.getQueryParameterNames().toArray()));
        assertEquals("900001", home.getQueryParameter("uin"));
        assertEquals("30000011", home.getQueryParameter("sdkVersion"));
        assertTrue(heard.contains("red dot false"));
        assertTrue(host.waitFor(() -> ((ImageView) browser.findViewById(R.id.img_head)).getDrawable() != null));
        // The WebView must refuse mixed HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(browser).getSettings().getMixedContentMode());
        // Starting a page with the full signed URL must not log the access token; every captured
        // log message is scanned for it.
        shadowOf(webView(browser)).getWebViewClient().onPageStarted(webView(browser), home.toString(), null);
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(home.getQueryParameter("accessToken")));
        }
    }

    @Test
    public void belowAndroidPTheServiceAndBrowserRunInTheirOwnProcess() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is saved and forced to O_MR1, one below P, which makes the SDK pick the
        // separate-process browser and service classes; finally restores the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            BrowserWebActivity browser = signedInBrowser(params());
            assertEquals(BrowserWebActivityForProcess.class, browser.getClass());
            assertTrue(heard.contains("init complete"));
            WegamersSDK.getInstance().onPause();
            assertEquals(WeGamersServiceForProcess.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pauseStopsTheServiceAndResumeSignsInAgain() {
        Activity game = initializedGame(params());
        host.waitFor(() -> heard.contains("init complete"));
        WegamersSDK.getInstance().onPause();
        // Pause unbinds exactly one connection, and host.run lets pending work finish before heard
        // is cleared for the resume phase.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        host.run();
        heard.clear();
        WegamersSDK.getInstance().onResume();
        assertTrue(host.waitFor(() -> heard.contains("init complete")));
        WegamersSDK.getInstance().checkNewNoticeMessage(game);
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null));

        // The service's process dies: its binder throws, and the restarted service connects again.
        ServiceCompat.IntentServiceConnection connection = ReflectionHelpers.getField(WegamersSDK.getInstance(), "mWGServiceConnection");
        IIntentService live = ReflectionHelpers.getField(connection, "mIntentService");
        // The replacement's unregisterRemote throws, so onServiceDisconnected has to survive that
        // failure; the live instance was saved first so that its binder can be handed back to
        // onServiceConnected.
        ReflectionHelpers.setField(connection, "mIntentService", new IIntentService() {
            @Override public void registerRemote(IRemoteCallback callback) {}
            @Override public void unregisterRemote() throws RemoteException { throw new DeadObjectException(); }
            @Override public IBinder asBinder() { return null; }
        });
        connection.onServiceDisconnected(null);
        heard.clear();
        connection.onServiceConnected(null, live.asBinder());
        assertTrue(host.waitFor(() -> heard.contains("init complete")));
    }

    @Test
    public void browserLayoutsInflateInBothOrientationsAndTakeTheSkin() {
        // Landscape uses skin 1 and portrait uses skin 7; the nav bar orientation, its colour and
        // the back icon are expected from the _1 resources for skin 1 and from the _0 resources
        // for skin 7.
        for (boolean landscape : new boolean[]{true, false}) {
            WeGamersSDKParams params = params();
            params.setLandscape(landscape);
            params.setSkinType(landscape ? 1 : 7);
            BrowserWebActivity browser = signedInBrowser(params);
            LinearLayout bar = browser.findViewById(R.id.layout_game_sdk_nav_bar);
            assertEquals(landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, bar.getOrientation());
            assertEquals(browser.getColor(landscape ? R.color.sdk_bar_1 : R.color.sdk_bar_0),
                    ((ColorDrawable) bar.getBackground()).getColor());
            assertEquals(landscape ? R.drawable.sdk_back_1 : R.drawable.sdk_back_0, shadowOf(
                    ((ImageView) browser.findViewById(R.id.iv_game_sdk_nav_back_btn)).getDrawable()).getCreatedFromResId());
            // Each pass destroys the SDK and drains host work, so the second pass opens its
            // browser only after the first pass's teardown has run.
            WegamersSDK.getInstance().onDestroy();
            host.run();
        }
    }
}
