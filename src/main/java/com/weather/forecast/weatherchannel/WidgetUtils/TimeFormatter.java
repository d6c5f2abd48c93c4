/*
 * Formats timestamps with SimpleDateFormat in the default locale. formatTime renders in UTC after
 * adding an offset, so a location's fixed offset shows as that place's wall-clock time. formatDate
 * instead uses a named time zone, or the device zone when the id is null. The date variants put an
 * abbreviated weekday in front of the user's saved time pattern.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {

    public static String formatTime(long millis, long offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: 12:00 UTC plus an offset of 25200000 ms (7 hours) formats as 19:00.
        return format.format(millis + offsetMillis);
    }

    public static String formatCurrentTime(long offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    public static String formatDate(Context context, long millis, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, " + WeatherFormatter.getTimePattern(context), Locale.getDefault());
        // A null zone id leaves the formatter on the device's default zone.
        if (timeZoneId != null) format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(millis);
    }

    public static String formatDate(Context context, String timeZoneId) {
        return formatDate(context, System.currentTimeMillis(), timeZoneId);
    }

    public static String formatLocalDate(Context context, long millis, long offsetMillis) {
        return formatTime(millis, offsetMillis, "EEE, " + WeatherFormatter.getTimePattern(context));
    }
}
