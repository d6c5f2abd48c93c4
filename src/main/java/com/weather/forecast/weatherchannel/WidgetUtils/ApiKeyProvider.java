/*
 * Stores the chosen language code in shared preferences and applies it both as the JVM default
 * locale and to the resources configuration. The stored default "auto" falls back to the system
 * locale. Any other code such as "pt-BR" is split on "-" into language and country, and a code
 * without "-" becomes a language-only locale.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.utility.SharedPreference;

import java.util.Locale;

public class ApiKeyProvider {
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String code) {
        SharedPreference.setString(context, KEY_LANGUAGE, code);
        wrapContext(context);
    }

    private static Locale getLocale(Context context) {
        String code = getLanguage(context);
        if ("auto".equalsIgnoreCase(code)) return Resources.getSystem().getConfiguration().locale;
        String[] parts = code.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
    }

    public static String getAppLanguage(Context context) {
        Locale locale = getLocale(context);
        // Turns the locale back into a code: Locale("pt", "BR") gives "pt-BR", and a locale
        // without a country gives just "pt".
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static Context wrapContext(Context context) {
        Locale locale = getLocale(context);
        // Changes the process-wide default locale as well as the passed context's resources, and
        // returns the same context it was given.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
