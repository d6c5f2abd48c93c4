/*
 * Wraps the default SharedPreferences. Every save goes through saveStringSPR as a string: booleans
 * become "true"/"false" and objects become Gson JSON, which is decoded again on read. Typed
 * accessors for location sharing, lock screen, an API key and the radar type sit on top of these
 * generic calls.
 */
package com.weather.forecast.weatherchannel.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.weather.forecast.weatherchannel.radar.util.RadarUtils;

import java.lang.reflect.Type;

public class PreferenceHelper {
    private static final String KEY_SHARE_LOCATION_DATA = "KEY_SHARE_LOCATION_DATA";
    private static final String KEY_API_KEY_FIND_LOCATION = "KEY_API_KEY_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringKey(String key, Context context) {
        // Returns null for a missing key, which lets the boolean and object readers tell "never
        // saved" apart from a stored value.
        return prefs(context).getString(key, null);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = getStringKey(key, context);
        // Boolean.parseBoolean is case-insensitive and yields false for any other text, so a
        // non-boolean string under the same key reads as false rather than as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveBoolean(context, key, value);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return getBoolean(context, key, false);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(object), context);
    }

    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        // A missing key gives null. Otherwise the JSON is parsed into the given type, and the
        // caller casts the returned Object to it.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static boolean isShareLocationData(Context context) {
        return getBoolean(context, KEY_SHARE_LOCATION_DATA, false);
    }

    public static void setShareLocationData(Context context, boolean enabled) {
        saveBoolean(context, KEY_SHARE_LOCATION_DATA, enabled);
    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    public static String getApiKeyFindLocation(Context context) {
        // Unlike getStringKey, a missing key here yields an empty string, not null.
        return prefs(context).getString(KEY_API_KEY_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR(KEY_API_KEY_FIND_LOCATION, apiKey, context);
    }

    public static String getRadarType(Context context) {
        return prefs(context).getString(KEY_RADAR_TYPE, RadarUtils.defaultRadarType);
    }

    public static void saveRadarType(Context context, String radarType) {
        saveStringSPR(KEY_RADAR_TYPE, radarType, context);
    }
}
