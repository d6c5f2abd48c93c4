/*
 * Four-row 5x4 transparent widget on the forecast detailed renderer that also binds remote
 * adapters and calls WeatherFormatter.notifyWidgetDataChanged for its widget id before the final
 * push.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class WidgetTransparentProvider_5x4 extends ForecastDetailedWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_5x4.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// Selects by the first enabled mode among daily, detail and hourly, falling back to the
		// plain 5x4 layout.
		if (isDailyVisible(context)) {
			return R.layout.view_widget_transparent_5x4_note8;
		} else if (isDetailVisible(context)) {
			return R.layout.view_widget_transparent_5x4_s8;
		} else if (isHourlyVisible(context)) {
			return R.layout.view_widget_transparent_5x4_hl;
		} else {
			return R.layout.view_widget_transparent_5x4;
		}
	}

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		super.updateWidget(context, appWidgetManager, widgetId);
		// Works on the views the parent chain filled and pushed; the adapter binding and the
		// notify call come before this third push.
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
