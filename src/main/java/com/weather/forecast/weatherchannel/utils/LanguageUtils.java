/*
 * Returns the locale's language code, except zh-tw for Chinese with country TW in any letter case;
 * for example, en_US gives en.
 */
package com.weather.forecast.weatherchannel.utils;

import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {

    public static String getLanguageCode(Resources resources) {
        Locale locale = resources.getConfiguration().locale;
        if (locale.getLanguage().equals("zh") && locale.getCountry().equalsIgnoreCase("TW")) return "zh-tw";
        return locale.getLanguage();
    }
}
