/*
 * Four-row 4x4 transparent widget on the detailed renderer that, once the inherited render is
 * done, binds remote adapters to the views and calls WeatherFormatter.notifyWidgetDataChanged for
 * this widget id.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class WidgetTransparentProvider_4x4 extends DetailedWeatherWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_4x4.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// Layout priority is daily, then detail, then hourly, then the plain 4x4 layout.
		if (isDailyVisible(context)) {
			return R.layout.view_widget_transparent_4x4_note8;
		} else if (isDetailVisible(context)) {
			return R.layout.view_widget_transparent_4x4_s8;
		} else if (isHourlyVisible(context)) {
			return R.layout.view_widget_transparent_4x4_hl;
		} else {
			return R.layout.view_widget_transparent_4x4;
		}
	}

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		super.updateWidget(context, appWidgetManager, widgetId);
		// Adapters go on the same views object the parents filled, and updateAppWidget sends the
		// result once more.
		if (views != null) {
			bindRemoteAdapters(context, views, widgetId);
			WeatherFormatter.notifyWidgetDataChanged(context, widgetId);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	@Override
	public int getRowCount() {
		return 4;
	}
}
