package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

/**
 * BrowserWebActivity in the process of WeGamersServiceForProcess.
 */
public class BrowserWebActivityForProcess extends BrowserWebActivity {

    static void startBrowserWebActivity(Context from) {
        startBrowserWebActivity(from, null, null);
    }

    static void startBrowserWebActivity(Context from, String url, String noticeJson) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, BrowserWebActivityForProcess.class);
        intent.putExtra(EXTRA_SNS_DETAILS_URL, url);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON, noticeJson);
        if (!(from instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) from));
        }
        from.startActivity(intent);
        if (from instanceof Activity) {
            ((Activity) from).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }
}
