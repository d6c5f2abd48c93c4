/*
 * Three-row 4x3 transparent widget built on the detailed renderer; after the inherited render it
 * binds remote adapters, calls WeatherFormatter.notifyWidgetDataChanged and pushes the views a
 * third time.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class WidgetTransparentProvider_4x3 extends DetailedWeatherWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_4x3.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// The first enabled mode in the order daily, detail, hourly selects the layout; otherwise
		// the plain one.
		if (isDailyVisible(context)) {
			return R.layout.view_widget_transparent_4x3_note8;
		} else if (isDetailVisible(context)) {
			return R.layout.view_widget_transparent_4x3_s8;
		} else if (isHourlyVisible(context)) {
			return R.layout.view_widget_transparent_4x3_hl;
		} else {
			return R.layout.view_widget_transparent_4x3;
		}
	}

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		super.updateWidget(context, appWidgetManager, widgetId);
		// Runs only when the parent produced views; the adapters are bound on those views before
		// the final push.
		if (views != null) {
			bindRemoteAdapters(context, views, widgetId);
			WeatherFormatter.notifyWidgetDataChanged(context, widgetId);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	@Override
	public int getRowCount() {
		return 3;
	}

}
