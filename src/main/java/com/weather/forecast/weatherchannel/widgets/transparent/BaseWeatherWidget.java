/*
 * Renders one transparent weather widget: the widget's saved address position is resolved to an
 * Address through the renderer, the subclass's getLayoutId picks the layout, and the views get the
 * date, place name, conditions, temperatures and clock from cached weather, or dashes when none is
 * cached. The views, weatherEntity and address fields stay set after the call, so subclasses call
 * super.updateWidget, add fields to the same views and push them again.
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

public abstract class BaseWeatherWidget extends AbstractWidgetProvider {

	/**
	 * Reassigned on every update and read by subclass overrides after super returns, so it holds
	 * only the widget id processed last.
	 */
	protected RemoteViews views;
	protected WeatherEntity weatherEntity;
	protected Address address;

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		// Created lazily on the first update, then reused by this provider instance.
		if (renderer == null) {
			renderer = new WidgetNavigator();
		}

		int position = WidgetStore.getAddressPosition(context, widgetId);
		address = renderer.setWidgetAddress(context,position,widgetId);
		int layoutId = getLayoutId(context);
		views = new RemoteViews(context.getPackageName(), layoutId);
		// Provisional date from the device's default zone; both weather branches below overwrite
		// it.
		String timeZone = TimeZone.getDefault().getID();
		views.setTextViewText(R.id.tv_widget_date, formatTime(context, timeZone));
		float opacity = WidgetSettings.getWidgetOpacity(context);
		setBackgroundAlpha(context, views, widgetId, opacity);

		// No address: the views built above, including the background alpha, are replaced by the
		// empty-state layout.
		if (address == null) {
			views = createTransparentEmptyViews(context, widgetId);
		} else {
			String addressId = ApplicationModules.getAddressId(address);
			boolean refreshing = false;
			weatherEntity = renderer.getWeatherForAddress(context, address);
			// A device-location address shows a generic label unless the user chose to show its
			// resolved name.
			if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context)) {
				views.setTextViewText(R.id.tv_address_name, context.getString(R.string.txt_current_location));
			} else {
				views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
			}

			if (weatherEntity != null) {
				int utcOffsetMillis = getTimeOffset(address, weatherEntity);
				String datetime = TimeZone.getDefault().getID();
				datetime = formatTime(context, datetime);
				views.setTextViewText(R.id.tv_widget_date, datetime);
				views.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
				views.setImageViewResource(R.id.iv_summary,
						getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

				// Stored temperatures are treated as Fahrenheit: each is rounded to a whole
				// degree, converted when the unit is "C", then rounded again, so 71.6 becomes 72
				// before conversion. Max and min come from the first daily entry, so an empty
				// daily list throws IndexOutOfBoundsException.
				if (temperatureUnit.equals("C")) {
					views.setTextViewText(R.id.tv_temp,
							String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));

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

				// Only the exact value "12h" gives a 12-hour clock with a separate AM/PM marker;
				// anything else shows 24-hour time and blanks the marker. The clock uses the
				// location's offset from getTimeOffset.
				if (timeFormat.equals("12h")) {
					views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(utcOffsetMillis, "hh:mm"));
					views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(utcOffsetMillis, "a"));
				} else {
					views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(utcOffsetMillis, "HH:mm"));
					views.setTextViewText(R.id.tv_time_type, "");
				}
				refreshIfStale(context, address, weatherEntity);
			} else {
				// Without cached weather, a refresh starts only if one is due for this address id
				// and the network is connected; the flag later swaps the refresh icon for its
				// animation.
				if (WidgetStore.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
					requestRefresh(context, address);
					refreshing = true;
				}
				String datetime = formatTime(context, TimeZone.getDefault().getID());
				views.setTextViewText(R.id.tv_widget_date, datetime);
				views.setTextViewText(R.id.tv_summary, "--");
				views.setTextViewText(R.id.tv_temp, "--");
				views.setTextViewText(R.id.tv_temp_max, "--");
				views.setTextViewText(R.id.tv_temp_min, "--");
				views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
				// No location offset is available here, so the clock falls back to device time.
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
			// The refresh icon swap is set after refreshWidget and before the final push, so the
			// pushed views carry it.
			refreshWidget(context, widgetId);
			if (refreshing) {
				views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
				views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
			}
			bindClickActions(context, views, widgetId, address);
		}
		appWidgetManager.updateAppWidget(widgetId, views);
	}

}
