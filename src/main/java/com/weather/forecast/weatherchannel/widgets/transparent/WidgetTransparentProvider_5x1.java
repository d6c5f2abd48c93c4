/*
 * One-row 5x1 transparent widget on the forecast renderer, whose date line follows the weather's
 * timezone; it provides its class, layout and row count.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;

public class WidgetTransparentProvider_5x1 extends ForecastWeatherWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_5x1.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// Daily beats detail, detail beats hourly; with none enabled the plain layout is used.
		if (isDailyVisible(context)) {
			return R.layout.view_widget_transparent_5x1_note8;
		} else if (isDetailVisible(context)) {
			return R.layout.view_widget_transparent_5x1_s8;
		} else if (isHourlyVisible(context)) {
			return R.layout.view_widget_transparent_5x1_hl;
		} else {
			return R.layout.view_widget_transparent_5x1;
		}
	}

	@Override
	public int getRowCount() {
		return 1;
	}

}
