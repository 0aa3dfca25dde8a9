/*
 * Acts as a game's screen. On creation it shows one Community button, fills the SDK params from
 * fixed values and the "server" extra, initializes the SDK, registers a red-dot listener and asks
 * for new notices. Everything the SDK reports back, along with the initialize return code, is
 * appended to heard in the order it arrives, so a driver can read it afterwards. Resume, pause and
 * destroy are passed on to the SDK so it follows this activity's lifecycle.
 */
package com.syvitia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.WeGamersSDKParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's activity using the SDK as a game would. The server url comes in the "server" extra.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Public so a driver can read what the game received after pumping the looper.
     */
    public final List<String> heard = new ArrayList<>();
    public Button communityButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        communityButton = new Button(this);
        communityButton.setText("Community");
        // The click hands this activity to the SDK's browser launcher; a host must then turn the
        // resulting start request into a running activity.
        communityButton.setOnClickListener(v -> WegamersSDK.getInstance().startBrowser(this));
        setContentView(communityButton);

        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setGameAccountId("10001");
        params.setSdkId("42");
        params.setSessionkey("demo-session-key");
        params.setNickName("Player One");
        // A missing extra leaves httpUrl null, so only serverType picks the server.
        params.setHttpUrl(getIntent().getStringExtra("server"));
        params.setLandscape(false);
        WegamersSDK.getInstance().setSdkParams(params);
        int code = WegamersSDK.getInstance().initialize(this, new WegamersSDK.WGSDKInitListener() {
            @Override
            public void onInitComplete() {
                hear("onInitComplete");
            }

            @Override
            public void onShowEntrance(boolean isShow) {
                hear("onShowEntrance " + isShow);
            }
        });
        // Records the code that initialize returned; this class does not interpret it.
        hear("initialize " + code);
        WegamersSDK.getInstance().setWGMsgReddotListener(reddot -> hear("red dot " + reddot));
        WegamersSDK.getInstance().checkNewNoticeMessage(this);
    }

    private void hear(String what) {
        heard.add(what);
        System.out.println("game heard: " + what);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WegamersSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WegamersSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WegamersSDK.getInstance().onDestroy();
    }
}
