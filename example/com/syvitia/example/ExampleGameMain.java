/*
 * Drives the example game end to end under Robolectric. It starts a local community server from a
 * properties file, builds the host so the manifest's services exist, and launches the game with
 * that server's url. It then pumps services and the main looper until the notice dialog shows,
 * closes it, clicks Community, and waits for the browser's web view to load an http url. The
 * printed lines are the result: nothing is asserted, so only an exception fails the run.
 */
package com.syvitia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvitia.android.BrowserWebActivity;
import com.syvitia.stubs.CommunityServer;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

/**
 * Runs the example game against the stand-in community server and prints what the game receives.
 * Run: mvn test -Dtest=ExampleGameMain
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameMain {

    @Test
    public void run() throws Exception {
        CommunityServer server = new CommunityServer(0, CommunityServer.load(Paths.get("stubs/community-data.properties")));
        System.out.println("stand-in community server at " + server.baseUrl());
        // The host is built before the activity so the services are already created and their
        // binders registered when the game binds and starts them.
        AndroidHost host = new AndroidHost();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class).putExtra("server", server.baseUrl());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, start).setup().get();

        // The waitFor result is ignored; if no dialog was ever created, the null check below skips
        // the dialog step.
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        if (ShadowDialog.getLatestDialog() != null) {
            TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
            System.out.println("notice dialog shows: " + content.getText());
            // Closes the notice dialog, as a player would, before going on to the Community
            // button.
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        }

        game.communityButton.performClick();
        // Null if the click requested no activity, in which case the next line throws.
        BrowserWebActivity browser = (BrowserWebActivity) host.startNextActivity();
        FrameLayout webViews = browser.findViewById(R.id.layout_game_sdk_sub_webview);
        // Both http and https urls satisfy the wait, since both start with http.
        host.waitFor(() -> shadowOf((android.webkit.WebView) webViews.getChildAt(0)).getLastLoadedUrl() != null
                && shadowOf((android.webkit.WebView) webViews.getChildAt(0)).getLastLoadedUrl().startsWith("http"));
        System.out.println("browser loads: " + shadowOf((android.webkit.WebView) webViews.getChildAt(0)).getLastLoadedUrl());
        server.stop();
    }
}
