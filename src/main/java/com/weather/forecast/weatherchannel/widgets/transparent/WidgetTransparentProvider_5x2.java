/*
 * Two-row 5x2 transparent widget on the forecast detailed renderer, which appends humidity, UV,
 * moon, rain and wind to the forecast render.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;

public class WidgetTransparentProvider_5x2 extends ForecastDetailedWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_5x2.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// The first enabled mode in daily, detail, hourly order picks the layout, else the plain
		// one.
		if (isDailyVisible(context)) {
			return R.layout.view_widget_transparent_5x2_note8;
		} else if (isDetailVisible(context)) {
			return R.layout.view_widget_transparent_5x2_s8;
		} else if (isHourlyVisible(context)) {
			return R.layout.view_widget_transparent_5x2_hl;
		} else {
			return R.layout.view_widget_transparent_5x2;
		}
	}

	@Override
	public int getRowCount() {
		return 2;
	}

}
