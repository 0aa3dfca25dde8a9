/*
 * Shared Robolectric fixture for the SDK tests. Each test gets a new community server loaded from
 * the stubs data file, the Robolectric application and a host that runs background work and waits
 * for it. The helpers build on each other in order: params() gives sign-in values that point at
 * the server, initializedGame installs listeners that append to heard, openBrowser waits for init
 * complete before starting the browser, and signedInBrowser also waits for the home page to load.
 */
package com.syvitia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.example.AndroidHost;
import com.syvitia.stubs.CommunityServer;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the stand-in community server and Android's part for each test, and ends both after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Properties data;
    protected CommunityServer server;
    protected AndroidHost host;
    protected Application app;
    /**
     * Listener output for the current test in arrival order; tests assert on its entries and clear
     * it between phases.
     */
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        data = CommunityServer.load(Paths.get("stubs/community-data.properties"));
        // Built with port 0, so tests never hard-code an address and reach the server only through
        // baseUrl().
        server = new CommunityServer(0, data);
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost();
    }

    @After
    public void stopAll() {
        // The SDK is a singleton that outlives each test instance, so it is destroyed first and
        // its queued work is drained before the host and server stop.
        WegamersSDK.getInstance().onDestroy();
        host.run();
        host.finish();
        server.stop();
    }

    /** The first account of the stand-in's data. */
    protected WeGamersSDKParams params() {
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setGameAccountId("10001");
        params.setSdkId("42");
        params.setSessionkey("demo-session-key");
        params.setNickName("Player");
        // Setting the HTTP URL to the server routes every SDK request of the test to it.
        params.setHttpUrl(server.baseUrl());
        return params;
    }

    /** A game activity that initialized the SDK with these params, its listeners writing to heard. */
    protected Activity initializedGame(WeGamersSDKParams params) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WegamersSDK.getInstance().setSdkParams(params);
        WegamersSDK.getInstance().setWGMsgReddotListener(reddot -> heard.add("red dot " + reddot));
        heard.add("initialize " + WegamersSDK.getInstance().initialize(game, new WegamersSDK.WGSDKInitListener() {
            @Override
            public void onInitComplete() {
                heard.add("init complete");
            }

            @Override
            public void onShowEntrance(boolean isShow) {
                heard.add("entrance " + isShow);
            }
        }));
        return game;
    }

    protected static WebView webView(Activity browser) {
        // Expects the WebView as the first child of the sub-webview frame; the cast fails if the
        // layout puts anything else there.
        return (WebView) ((FrameLayout) browser.findViewById(R.id.layout_game_sdk_sub_webview)).getChildAt(0);
    }

    protected static String loadedUrl(Activity browser) {
        return shadowOf(webView(browser)).getLastLoadedUrl();
    }

    /** Opens the community browser as the game would, once the SDK has started. */
    protected BrowserWebActivity openBrowser(WeGamersSDKParams params) {
        Activity game = initializedGame(params);
        host.waitFor(() -> heard.contains("init complete"));
        WegamersSDK.getInstance().startBrowser(game);
        // Robolectric only records the started intent, so the host turns it into a created
        // activity.
        return (BrowserWebActivity) host.startNextActivity();
    }

    /** Opens the community browser signed in, with its home page loaded. */
    protected BrowserWebActivity signedInBrowser(WeGamersSDKParams params) {
        BrowserWebActivity browser = openBrowser(params);
        // String.valueOf turns a missing URL into "null", so the check does not throw before any
        // page has loaded.
        host.waitFor(() -> String.valueOf(loadedUrl(browser)).contains("/community/home?"));
        return browser;
    }
}
