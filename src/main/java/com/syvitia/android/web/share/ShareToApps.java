package com.syvitia.android.web.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

public class ShareToApps {

    /**
     * Offers the text, followed by the image url when there is one, to the apps that take shared
     * text. True when the chooser started.
     */
    public static boolean share(Activity activity, String text, String imgUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(imgUrl) ? text : text + "\n" + imgUrl);
        try {
            activity.startActivity(Intent.createChooser(send, null));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
