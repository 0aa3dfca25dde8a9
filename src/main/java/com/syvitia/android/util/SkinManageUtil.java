package com.syvitia.android.util;

import android.content.Context;

import com.syvitia.wegamers.sns.sdk.R;

/**
 * Texts and skin resources of the browser and the notice dialog.
 */
public class SkinManageUtil {

    /**
     * Texts by index: 0 sign-in failed, 1 no network, 2 retry, 3 system too old, 4 view the
     * notice, 5 leaving for an outside page, 6 continue, 7 cancel. English is the only language.
     */
    public static String getCharString(Context context, int index, String lang) {
        return context.getResources().getStringArray(R.array.sdk_texts)[index];
    }

    /**
     * Resources by index: 0 progress drawable, 1 page background colour, 2 back, 3 forward,
     * 4 refresh, 5 close, 8 pressed colour, 10 bar colour, 11 home, 14 no-data image, 15 and 16
     * rotate. Skin 1 is light; any other skin is skin 0.
     */
    public static int getImageResource(int index, int skinType) {
        boolean light = skinType == 1;
        switch (index) {
            case 0:
                return light ? R.drawable.sdk_progress_1 : R.drawable.sdk_progress_0;
            case 1:
                return light ? R.color.sdk_page_bg_1 : R.color.sdk_page_bg_0;
            case 2:
                return light ? R.drawable.sdk_back_1 : R.drawable.sdk_back_0;
            case 3:
                return light ? R.drawable.sdk_forward_1 : R.drawable.sdk_forward_0;
            case 4:
                return light ? R.drawable.sdk_refresh_1 : R.drawable.sdk_refresh_0;
            case 5:
                return light ? R.drawable.sdk_close_1 : R.drawable.sdk_close_0;
            case 8:
                return light ? R.color.sdk_pressed_1 : R.color.sdk_pressed_0;
            case 10:
                return light ? R.color.sdk_bar_1 : R.color.sdk_bar_0;
            case 11:
                return light ? R.drawable.sdk_home_1 : R.drawable.sdk_home_0;
            case 14:
                return light ? R.drawable.sdk_no_data_1 : R.drawable.sdk_no_data_0;
            case 15:
            case 16:
                return light ? R.drawable.sdk_rotate_1 : R.drawable.sdk_rotate_0;
            default:
                return 0;
        }
    }
}
