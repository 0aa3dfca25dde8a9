/*
 * Checks statistics reporting: a notice click and browser use each post one event report to the
 * server, while counters kept through PreferencesHelper count reports sent and reports that
 * failed. The count helper reads those counters with 0 as the default, so a counter that was never
 * written reads as 0.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.syvitia.android.agent.TagUsedTimeForDiscussionEvent;
import com.syvitia.libstatistics.IggAgent;
import com.syvitia.libstatistics.config.AgentConfig;
import com.syvitia.libstatistics.storage.PreferencesHelper;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StatisticsTest extends SdkTestBase {

    private int count(String key) {
        return PreferencesHelper.getInt(app, key, 0);
    }

    @Test
    public void noticeClickAndBrowserUseReachTheServerOnceEach() throws InterruptedException {
        Activity game = initializedGame(params());
        host.waitFor(() -> heard.contains("init complete"));
        WegamersSDK.getInstance().checkNewNoticeMessage(game);
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_view_notice).performClick();
        BrowserWebActivity browser = (BrowserWebActivity) host.startNextActivity();
        assertTrue(host.waitFor(() -> server.reports().size() == 1));
        assertTrue(server.reports().get(0), server.reports().get(0).contains("\"event\":\"push_discussion_click\""));
        // The click report carries the notice URL the dialog opened, built from the server's base
        // URL.
        assertTrue(server.reports().get(0).contains("\"targetUrl\":\"" + server.baseUrl() + "/community/notice/3\""));

        // Sleeping just over a second lets the browser build up measurable use time before onStop
        // sends the used-time report.
        Thread.sleep(1100);
        browser.onStop();
        assertTrue(host.waitFor(() -> server.reports().size() == 2));
        assertTrue(server.reports().get(1), server.reports().get(1).startsWith("{\"event\":\"used_time_for_discussion\",\"usedTime\":"));
        assertEquals(2, count("report_number"));
        assertEquals(0, count("report_fail_number"));
    }

    @Test
    public void reportCounterCountsRefusedAndOfflineReportsAsFailures() {
        initializedGame(params());
        host.waitFor(() -> heard.contains("init complete"));
        // Re-initializing the agent with a path the server does not serve makes the next report
        // fail, so it is counted once as sent and once as failed.
        IggAgent.getInstance().init(app, server.baseUrl() + "/no-such-path", "en", "42");
        IggAgent.getInstance().report(new TagUsedTimeForDiscussionEvent(5));
        assertTrue(host.waitFor(() -> count("report_fail_number") == 1));
        assertEquals(1, count("report_number"));

        // With no active network, the report counts as a failure at once, without waiting and
        // without reaching the server, and report_number stays at 1.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IggAgent.getInstance().report(new TagUsedTimeForDiscussionEvent(5));
        assertEquals(2, count("report_fail_number"));
        assertEquals(1, count("report_number"));
        assertEquals(0, server.reports().size());
    }

    @Test
    public void bindingAUserBeforeInitIsIgnoredInARelease() {
        // Clearing the agent's context and turning DEBUG off sets up a release-mode call before
        // init; DEBUG is restored in finally, and afterwards the user id must still be empty.
        ReflectionHelpers.setField(IggAgent.getInstance(), "context", null);
        AgentConfig.DEBUG = false;
        try {
            IggAgent.getInstance().bindUserIdentifier("900001");
        } finally {
            AgentConfig.DEBUG = true;
        }
        assertEquals("", PreferencesHelper.getString(app, "userId"));
    }
}
