/*
 * Renders one transparent forecast widget step by step like BaseWeatherWidget, but the date line
 * follows the weather's own timezone when data is cached and a weekday-month-day pattern
 * otherwise. It resolves the saved address position through the renderer, inflates the subclass's
 * layout and fills name, date, conditions, temperatures and clock, or dashes. The views,
 * weatherEntity and address fields remain set so subclasses can extend the same views after
 * super.updateWidget.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.WidgetNavigator;
import com.weather.forecast.weatherchannel.widgets.WidgetSettings;
import com.weather.forecast.weatherchannel.widgets.WidgetStore;
import com.weather.forecast.weatherchannel.widgets.base.AbstractWidgetProvider;

import java.util.TimeZone;

public abstract class ForecastWeatherWidget extends AbstractWidgetProvider {

	/**
	 * Rebuilt on every update and read by subclasses after super returns; it belongs to the last
	 * widget id processed.
	 */
	protected RemoteViews views;
	protected WeatherEntity weatherEntity;
	protected Address address;

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		// Lazily created renderer, kept for later updates.
		if (renderer == null) {
			renderer = new WidgetNavigator();
		}

		int position = WidgetStore.getAddressPosition(context, widgetId);
		address = renderer.setWidgetAddress(context,position,widgetId);
		int layoutId = getLayoutId(context);
		views = new RemoteViews(context.getPackageName(), layoutId);
		float opacity = WidgetSettings.getWidgetOpacity(context);
		setBackgroundAlpha(context, views, widgetId, opacity);
		// Without an address the empty-state layout replaces these views, opacity included.
		if (address == null) {
			views = createTransparentEmptyViews(context, widgetId);
		} else {
			String addressId = ApplicationModules.getAddressId(address);
			boolean refreshing = false;
			weatherEntity = renderer.getWeatherForAddress(context, address);

			// Current-location addresses show a generic label unless showing their resolved name
			// is enabled.
			if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context)) {
				views.setTextViewText(R.id.tv_address_name, context.getString(R.string.txt_current_location));
			} else {
				views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
			}
			// Device-zone date first; the cached-weather path replaces it with the weather's
			// timezone and the other path with a device-time pattern.
			views.setTextViewText(R.id.tv_widget_date, formatTime(context, TimeZone.getDefault().getID()));
			if (weatherEntity != null) {
				int utcOffsetMillis = getTimeOffset(address, weatherEntity);
				views.setTextViewText(R.id.tv_widget_date, formatTime(context, weatherEntity.getTimezone()));
				views.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
				views.setImageViewResource(R.id.iv_summary,
						getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

				// Temperatures are handled as Fahrenheit, rounded before and after the conversion
				// applied only for unit "C": 50.5 rounds to 51 first. Max and min read the first
				// daily entry, which must exist.
				if (temperatureUnit.equals("C")) {
					views.setTextViewText(R.id.tv_temp,
							String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently()
									.getTemperature())))));

					views.setTextViewText(
							R.id.tv_temp_max,
							String.valueOf(Math
									.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData()
											.get(0).getTemperatureMax())))));
					views.setTextViewText(
							R.id.tv_temp_min,
							String.valueOf(Math
									.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData()
											.get(0).getTemperatureMin())))));
				} else {
					views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently()
							.getTemperature()))));

					views.setTextViewText(
							R.id.tv_temp_max,
							String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0)
									.getTemperatureMax()))));
					views.setTextViewText(
							R.id.tv_temp_min,
							String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0)
									.getTemperatureMin()))));
				}

				// The 12-hour branch runs only for the exact string "12h" and adds an AM/PM
				// marker; otherwise the clock is 24-hour with the marker cleared. Both use the
				// offset from getTimeOffset.
				if (timeFormat.equals("12h")) {
					views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(utcOffsetMillis, "hh:mm"));
					views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(utcOffsetMillis, "a"));
				} else {
					views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(utcOffsetMillis, "HH:mm"));
					views.setTextViewText(R.id.tv_time_type, "");
				}
				refreshIfStale(context, address, weatherEntity);
			} else {
				// A refresh is requested only when one is due for the address id and the network
				// is connected; refreshing then drives the animated refresh icon below.
				if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
					requestRefresh(context, address);
					refreshing = true;
				}
				// The pattern gives the full weekday, full month name and two-digit day from
				// device time.
				views.setTextViewText(R.id.tv_widget_date,
						UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
				views.setTextViewText(R.id.tv_summary, "--");
				views.setTextViewText(R.id.tv_temp, "--");
				views.setTextViewText(R.id.tv_temp_max, "--");
				views.setTextViewText(R.id.tv_temp_min, "--");
				views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
				// The clock also falls back to device time, having no location offset.
				if (timeFormat.equals("12h")) {
					views.setTextViewText(R.id.tv_widget_hour,
							UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
					views.setTextViewText(R.id.tv_time_type,
							UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
				} else {
					views.setTextViewText(R.id.tv_widget_hour,
							UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
					views.setTextViewText(R.id.tv_time_type, "");
				}
			}
			refreshWidget(context, widgetId);
			// Set after refreshWidget so the final updateAppWidget pushes the animated icon state.
			if (refreshing) {
				views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			}

			// Click actions are bound for both the data and placeholder paths.
			bindClickActions(context, views, widgetId, address);
		}
		appWidgetManager.updateAppWidget(widgetId, views);
	}

}
