package com.pritatix.sdk.util;

import android.app.Activity;

import java.util.Locale;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the device language.
 */
public class LanguageUtil {

    /**
     * The language of the activity's configuration locale as a plain tag: "en", or language and
     * country as in "zh-CN". The default locale when there is no activity.
     */
    public static String getLanguageCode(Activity activity) {
        Locale locale = null;
        if (activity != null && activity.getResources().getConfiguration().getLocales().size() > 0) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        if (country == null || country.isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }
}
