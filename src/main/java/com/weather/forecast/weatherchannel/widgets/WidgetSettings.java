/*
 * Wraps shared-preference keys for widget display options, each as a static getter and setter pair
 * with a default applied on read. The setters for location name and date/time compare against the
 * previous value and call WeatherFormatter.updateWidgets only when it changes. The other setters
 * just store the value.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.WidgetUtils.AutoStartHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class WidgetSettings {

    public static void setWidgetOpacity(Context context, float opacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }

    public static float getWidgetOpacity(Context context) {
        // Defaults to 0.05 when no opacity has been saved.
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }


    public static void setShowSettingOnWidget(Context context, boolean show) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", show);
    }

    public static boolean isShowSettingOnWidget(Context context) {
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }


    public static void setOpenCalendarOnDateClick(Context context, boolean open) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", open);
    }

    public static boolean isOpenCalendarOnDateClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }


    public static void setOpenAlarmOnTimeClick(Context context, boolean open) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", open);
    }

    public static boolean isOpenAlarmOnTimeClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }


    public static void setShowCurrentLocationName(Context context, boolean show) {
        // The old value is read before the write so that a change can be detected; setting the
        // same value again causes no widget refresh.
        boolean shown = isShowCurrentLocationName(context);

        SharedPreference.setBoolean(context, "SHOW_CURRENT_LOCATION_NAME", show);

        if (show != shown) {
            WeatherFormatter.updateWidgets(context);
        }
    }

    public static boolean isShowCurrentLocationName(Context context) {
        // The default is the opposite of AutoStartHelper.hasAutoStartManager, so an unset
        // preference can read differently from one device to another.
        return SharedPreference.getBoolean(context, "SHOW_CURRENT_LOCATION_NAME", !AutoStartHelper.hasAutoStartManager(context));
    }


    public static void setShowDateTime(Context context, boolean show) {
        boolean shown = isShowDateTime(context);

        SharedPreference.setBoolean(context, "SHOW_DATE_TIME", show);

        if (show != shown) {
            WeatherFormatter.updateWidgets(context);
        }
    }

    public static boolean isShowDateTime(Context context) {
        // Follows the same device-dependent default rule as isShowCurrentLocationName.
        return SharedPreference.getBoolean(context, "SHOW_DATE_TIME", !AutoStartHelper.hasAutoStartManager(context));
    }
}
