/*
 * Renders a weather widget directly on AbstractWidgetProvider, in the same order as the base
 * renderer: resolve the address, show device time, then replace it with the location's data if
 * weather is cached, otherwise show dashes. Besides the current temperature, it fills today's high
 * and low from the first daily entry. With cached weather, a reload needs both WidgetStore's due
 * flag and data at least 30 minutes old. A reload without cached weather also turns on the refresh
 * animation.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.base.AbstractWidgetProvider;

import java.util.TimeZone;

/**
 * Standalone copy of the base render that also fills today's high/low and keeps the UTC offset in
 * a field.
 */
public abstract class HourlyWidgetProvider extends AbstractWidgetProvider {
    protected RemoteViews views;
    protected WeatherEntity weather;
    protected Address address;
    /**
     * Assigned only when weather exists; otherwise it keeps the value from the previous update.
     */
    protected int utcOffsetMillis;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Created on first use and reused for later updates.
        if (renderer == null) {
            renderer = new WidgetNavigator();
        }

        int pos = WidgetStore.getAddressPosition(context, appWidgetId);
        // A null address from setWidgetAddress selects the empty layout below.
        address = renderer.setWidgetAddress(context, pos, appWidgetId);

        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            views = createEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = renderer.getWeatherForAddress(context, address);
            // Device time is a placeholder until cached weather supplies the location's time. In
            // 12h mode the hour-type view holds the AM/PM marker; in 24h mode it is blank.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, formatTime(context, TimeZone.getDefault().getID()));
            views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
            // The generic current-location label is used unless the setting to show the resolved
            // name is on.
            if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context)) {
                views.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }

            // Turned on only in the no-weather branch, so a reload of stale cached data keeps the
            // normal refresh icon.
            boolean isReloading = false;
            if (weather != null) {
                // The offset is kept in a field so subclasses can reuse the location-local time.
                utcOffsetMillis = getTimeOffset(address, weather);
                views.setTextViewText(R.id.tv_widget_date, formatTime(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(utcOffsetMillis, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(utcOffsetMillis, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatCurrentTime(utcOffsetMillis, "a"));
                }
                views.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), context));

                views.setImageViewResource(R.id.iv_widget_summary,
                        getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, weather.getCurrently().getIcon()));

                // Stored values are Fahrenheit. Each value is rounded before conversion and
                // rounded again after it, so a high of 80.4 is converted from 80.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));

                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    // Fahrenheit high and low are shown as whole degrees.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round( Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round( Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));

                }
                // Removes any bitmap left on the bitmap background view from an earlier render.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // Reload only when the cached data is at least 30 minutes old
                    if (Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= 1000 * 60 * 30) {
                        requestRefresh(context, address);
                    }
                }
            } else {
                // With nothing cached, a reload needs only the due flag and a network connection,
                // with no age check.
                if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    isReloading = true;
                    requestRefresh(context, address);
                }
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Arrows are shown only when more than one address exists to switch between.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            refreshWidget(context, appWidgetId);

            // Applied after refreshWidget so the animation state takes precedence over any
            // visibility it sets on the refresh icons.
            if (isReloading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickActions(context, views, appWidgetId, address);
        }
        // Pushes either the filled views or the empty layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
