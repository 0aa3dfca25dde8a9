package com.syvitia.android.util;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The device's language code, such as "en", sent to the server and put into page urls.
     */
    public static String getShowLanguage() {
        String language = Locale.getDefault().getLanguage();
        return language.isEmpty() ? "en" : language;
    }
}
