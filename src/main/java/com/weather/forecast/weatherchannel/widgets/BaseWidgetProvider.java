/*
 * Renders one home-screen weather widget into RemoteViews and pushes it through AppWidgetManager.
 * It resolves which saved address the widget id shows, then fills time, date, name, summary, icon,
 * background and temperature from cached weather, or dashes when none is cached. If no address
 * resolves, it uses the layout from createEmptyViews instead. Refreshes are only requested, not
 * awaited, so each render shows whatever is cached at that moment. views, weather and address stay
 * in fields, so subclasses can call super.updateWidget and then add their own content to the same
 * RemoteViews.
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

public abstract class BaseWidgetProvider extends AbstractWidgetProvider {
    /**
     * Set by updateWidget and read by subclasses after super.updateWidget returns.
     */
    protected RemoteViews views;
    protected WeatherEntity weather;
    protected Address address;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Created lazily on the first update and reused for later widget ids.
        if (renderer == null) {
            renderer = new WidgetNavigator();
        }
        // The stored position selects one of the saved addresses for this widget id. A null
        // address from setWidgetAddress takes the empty-layout branch below.
        int pos = WidgetStore.getAddressPosition(context, appWidgetId);
        address = renderer.setWidgetAddress(context, pos, appWidgetId);

        // Inflated before the null check; it is replaced by createEmptyViews when no address
        // resolved.
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            views = createEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = renderer.getWeatherForAddress(context, address);

            // Device-clock time is written first so the widget has a time even without weather,
            // then overwritten below with the location's time once weather exists. In 12h mode the
            // hour reads like 03:15 and the hour-type view holds the AM/PM marker; in 24h mode the
            // type view is blanked.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, formatTime(context, TimeZone.getDefault().getID()));
            views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
            // A current-location address shows a generic label unless the setting to show its
            // resolved name is on.
            if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context)) {
                views.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }

            // Set only when no weather is cached and a refresh was just requested; it swaps the
            // refresh icon for its animation further down.
            boolean isReloading = false;
            if (weather != null) {
                // The time shown is the location's time, from the offset given by getTimeOffset,
                // rather than the device zone.
                int utcOffsetMillis = getTimeOffset(address, weather);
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
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context,
                        weather.getCurrently().getIcon()));

                // Raw temperatures are Fahrenheit, as the F branch shows them unconverted. For
                // Celsius the value is rounded, converted, then rounded again, so 71.6 becomes 72
                // before conversion.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Removes any bitmap left on the bitmap background view from an earlier render.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                refreshIfStale(context, address, weather);
            } else {
                // A refresh is requested only when WidgetStore says one is due for this address
                // and a network connection exists; otherwise the widget just shows dashes.
                if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    isReloading = true;
                    requestRefresh(context, address);
                }
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Previous and next arrows appear only when there is more than one address to cycle
            // through.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            refreshWidget(context, appWidgetId);

            // The reload visibility is applied after refreshWidget, so it takes precedence over
            // any visibility refreshWidget sets on the refresh icons.
            if (isReloading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click actions are bound only on the address path; the empty layout keeps whatever
            // createEmptyViews set.
            bindClickActions(context, views, appWidgetId, address);
        }
        // Runs for both branches. Subclasses that add content push the same views again
        // afterwards.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
