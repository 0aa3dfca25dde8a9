/*
 * Robolectric tests that drive the browser activity's buttons, back key, web client and chrome
 * client. They check which page loads, what the error view shows and which outside intents start.
 * Each test opens a browser, mostly through signedInBrowser, then calls the web view's callbacks
 * through its shadow instead of running real pages. After clicks the main looper is idled, so work
 * the activity posted has run before the asserts.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowserWebActivityTest extends SdkTestBase {

    /**
     * Runs the view's click handler, then drains the main looper so tasks the handler posted have
     * run before the caller asserts.
     */
    private static void click(Activity browser, int id) {
        browser.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The personal page of the signed-in user 900001 on the test server. It is the same url
     * HttpCoreTest expects as personalHomePage after sign-in.
     */
    private String personalPage() {
        return server.baseUrl() + "/community/personal/900001";
    }

    @Test
    public void navigationButtonsMoveThroughThePages() {
        BrowserWebActivity browser = signedInBrowser(params());
        WebView web = webView(browser);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String home = loadedUrl(browser);
        // The shadow doesn't report history changes by itself, so each page change is reported by
        // hand, and the close button's tag follows these calls.
        client.doUpdateVisitedHistory(web, home, false);
        // Tag 5 at home and 2 after another page are the close and back indices of
        // SkinManageUtil.getImageResource.
        assertEquals(5, browser.findViewById(R.id.iv_game_sdk_close_btn).getTag());

        web.loadUrl(personalPage());
        client.doUpdateVisitedHistory(web, personalPage(), false);
        assertEquals(2, browser.findViewById(R.id.iv_game_sdk_close_btn).getTag());
        // With no back history in the shadow, back from a page other than home loads the home url.
        click(browser, R.id.iv_game_sdk_nav_back_btn);
        assertEquals(home, loadedUrl(browser));

        web.loadUrl(personalPage());
        // Once the web view reports history, back goes back in it instead of loading home.
        shadowOf(web).setCanGoBack(true);
        click(browser, R.id.iv_game_sdk_nav_back_btn);
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        click(browser, R.id.iv_game_sdk_nav_refresh_btn);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        click(browser, R.id.iv_game_sdk_home_btn);
        assertEquals(home, loadedUrl(browser));

        // Back at home the button closes, so its click finishes the activity.
        client.doUpdateVisitedHistory(web, home, false);
        click(browser, R.id.iv_game_sdk_close_btn);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void avatarOpensThePersonalPageAndClearsTheRedDot() {
        BrowserWebActivity browser = signedInBrowser(params());
        View redDot = browser.findViewById(R.id.img_red_circle);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        // Empties heard, so the last assert sees only what the avatar click reports.
        heard.clear();
        click(browser, R.id.rl_avatar);
        assertEquals(personalPage(), loadedUrl(browser));
        assertEquals(View.GONE, redDot.getVisibility());
        assertEquals("[red dot false]", heard.toString());
    }

    @Test
    public void orientationButtonTurnsTheBrowserAndItsLayout() {
        BrowserWebActivity browser = signedInBrowser(params());
        String home = loadedUrl(browser);
        // The button only asks for landscape. The test then switches the configuration itself,
        // because Robolectric doesn't rotate when asked.
        click(browser, R.id.iv_game_sdk_screen_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        browser.onConfigurationChanged(browser.getResources().getConfiguration());
        // In landscape the nav bar becomes a vertical column and the choice is saved as "1" under
        // key_isLandscape. The unchanged url shows that turning doesn't navigate.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) browser.findViewById(R.id.layout_game_sdk_nav_bar)).getOrientation());
        assertEquals("1", SharedPreferencesUtils.getStringPreference(browser, "key_isLandscape", null));
        assertEquals(home, loadedUrl(browser));
    }

    @Test
    public void backKeyGoesHomeOrLeavesFromTheErrorView() {
        BrowserWebActivity browser = signedInBrowser(params());
        WebView web = webView(browser);
        String home = loadedUrl(browser);
        web.loadUrl(personalPage());
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, personalPage(), false);
        // Releasing back on a page other than home, with no history, goes home and keeps the
        // activity open.
        browser.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(home, loadedUrl(browser));
        assertFalse(browser.isFinishing());

        // Making the error view visible is enough for back to finish the activity.
        browser.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        browser.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void offlinePageShowsTheErrorViewAndRetryReloadsIt() {
        BrowserWebActivity browser = signedInBrowser(params());
        WebView web = webView(browser);
        ConnectivityManager connectivity = browser.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Removing the active network before a page start makes the activity show the error view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().onPageStarted(web, loadedUrl(browser), null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.error_layout).getVisibility());

        // The network is restored first; retry then reloads once and hides the error view.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(browser, R.id.btn_no_data);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, browser.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void noNetworkAtStartShowsTheNoNetworkText() {
        // Taken away before the activity opens, so the error view shows SkinManageUtil text 1,
        // with text 2 on the button.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BrowserWebActivity browser = openBrowser(params());
        assertEquals("No network connection.", ((TextView) browser.findViewById(R.id.txt_no_data)).getText().toString());
        assertEquals("Retry", ((TextView) browser.findViewById(R.id.btn_no_data)).getText().toString());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void failedSignInShowsTheErrorViewAndRetrySignsIn() {
        WeGamersSDKParams params = params();
        // A wrong session key makes sign-in fail. The wait is for the toast carrying the server's
        // message, and the error view then shows text 0.
        params.setSessionkey("not-the-key");
        BrowserWebActivity browser = openBrowser(params);
        host.waitFor(() -> "sessionkey error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sign-in failed.", ((TextView) browser.findViewById(R.id.txt_no_data)).getText().toString());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.error_layout).getVisibility());

        // Changes the server's data so the same key is now accepted, so retry must sign in and
        // load the home page.
        data.setProperty("account.10001.sessionKey", "not-the-key");
        click(browser, R.id.btn_no_data);
        assertTrue(host.waitFor(() -> String.valueOf(loadedUrl(browser)).contains("/community/home?")));
        assertEquals(View.GONE, browser.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void leavingTheWhiteUrlsAsksFirst() {
        BrowserWebActivity browser = signedInBrowser(params());
        WebView web = webView(browser);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A url on the white list loads in place without a dialog, and the client returns true
        // because it loads the url itself.
        assertTrue(client.shouldOverrideUrlLoading(web, personalPage()));
        assertEquals(personalPage(), loadedUrl(browser));
        assertNull(ShadowDialog.getLatestDialog());

        // An outside url isn't loaded until the dialog's positive button is pressed, and the
        // dialog's message is text 5.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://outside.example/page"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You are leaving for an outside page.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(personalPage(), loadedUrl(browser));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button's click run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://outside.example/page", loadedUrl(browser));
    }

    @Test
    public void outsideSchemesGoToOtherApps() {
        BrowserWebActivity browser = signedInBrowser(params());
        WebView web = webView(browser);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each pair holds the url given and the data expected on the VIEW intent. Store, mail,
        // phone and apk links pass through unchanged, while the intent url becomes a store link
        // for WEGAMERS_PKG_ID rather than for its own package.
        String[][] cases = {
                {"market://details?id=com.other.game", "market://details?id=com.other.game"},
                {"mailto:help@example.com", "mailto:help@example.com"},
                {"tel:123", "tel:123"},
                {"intent://scan/#Intent;scheme=zxing;package=com.scanner;end",
                        "market://details?id=" + BrowserWebActivity.WEGAMERS_PKG_ID},
                {"https://downloads.example/game.apk", "https://downloads.example/game.apk"}};
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(web, c[0]));
            // Starts are recorded on the application in order, so each case takes the next one.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(c[0], Intent.ACTION_VIEW, started.getAction());
            assertEquals(c[0], Uri.parse(c[1]), started.getData());
        }
    }

    @Test
    public void popUpWindowsOpenAndClose() {
        BrowserWebActivity browser = signedInBrowser(params());
        WebView web = webView(browser);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // onCreateWindow hands the new web view back through the message's WebViewTransport, so a
        // real message with a main-looper target is built.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        message.obj = transport;
        // True means the pop-up was accepted. After idling, the sub-webview frame holds two
        // children, one more than after the pop-up closes.
        assertTrue(chrome.onCreateWindow(web, false, true, message));
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout windows = browser.findViewById(R.id.layout_game_sdk_sub_webview);
        assertEquals(2, windows.getChildCount());
        WebView popUp = transport.getWebView();
        // A page finishing in the pop-up neither closes it nor destroys the main view.
        shadowOf(popUp).getWebViewClient().onPageFinished(popUp, personalPage());
        assertEquals(2, windows.getChildCount());
        assertFalse(shadowOf(web).wasDestroyCalled());

        // Closing removes only the pop-up, and home still loads in the main view.
        chrome.onCloseWindow(popUp);
        assertEquals(1, windows.getChildCount());
        click(browser, R.id.iv_game_sdk_home_btn);
        assertTrue(loadedUrl(browser).contains("/community/home?"));
    }

    @Test
    public void fileChooserAnswerReachesThePage() {
        BrowserWebActivity browser = signedInBrowser(params());
        WebView web = webView(browser);
        Uri[][] answer = new Uri[1][];
        // The array lets the lambda store what the page would receive.
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        WebChromeClient.FileChooserParams chooser = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, chooser));
        // Reads back the request code the activity used, so the result can be delivered to the
        // same request.
        int request = shadowOf(browser).getNextStartedActivityForResult().requestCode;
        Uri picked = Uri.parse("content://media/images/7");
        // RESULT_OK with data passes that one uri to the callback.
        browser.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answer[0][0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, chooser);
        // A cancelled pick with no intent gives the callback null, and the web view needs that
        // answer before it can offer a chooser again.
        browser.onActivityResult(request, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }
}
