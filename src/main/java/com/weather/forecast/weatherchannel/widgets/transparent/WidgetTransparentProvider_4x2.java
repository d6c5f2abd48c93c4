/*
 * Two-row 4x2 transparent widget using the detailed renderer, which adds humidity, UV, moon, rain
 * and wind; it supplies only its class, layout and row count.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;

public class WidgetTransparentProvider_4x2 extends DetailedWeatherWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_4x2.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// Daily outranks detail, which outranks hourly; the plain layout is the fallback.
		if (isDailyVisible(context)) {
			return R.layout.view_widget_transparent_4x2_note8;
		} else if (isDetailVisible(context)) {
			return R.layout.view_widget_transparent_4x2_s8;
		} else if (isHourlyVisible(context)) {
			return R.layout.view_widget_transparent_4x2_hl;
		} else {
			return R.layout.view_widget_transparent_4x2;
		}
	}

	@Override
	public int getRowCount() {
		return 2;
	}
}
