/*
 * Declares the one-row 4x1 transparent widget on the base renderer, supplying its class and a
 * layout per view mode.
 */
package com.weather.forecast.weatherchannel.widgets.transparent;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;

public class WidgetTransparentProvider_4x1 extends BaseWeatherWidget {

	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_4x1.class;
	}

	@Override
	public int getLayoutId(Context context) {
		// Mode checks run in the order daily, detail, hourly, so daily wins when several are
		// enabled; none gives the plain layout.
		if (isDailyVisible(context)) {
			return R.layout.view_widget_transparent_4x1_note8;
		} else if (isDetailVisible(context)) {
			return R.layout.view_widget_transparent_4x1_s8;
		} else if (isHourlyVisible(context)) {
			return R.layout.view_widget_transparent_4x1_hl;
		} else {
			return R.layout.view_widget_transparent_4x1;
		}
	}

	@Override
	public int getRowCount() {
		return 1;
	}
}
