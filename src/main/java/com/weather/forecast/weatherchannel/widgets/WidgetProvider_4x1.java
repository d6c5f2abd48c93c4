/*
 * A one-row 4x1 widget drawn by the base renderer. Its layout is chosen by the first visible
 * section, checked in the order daily, detail, hourly, with the plain layout as the fallback.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;

public class WidgetProvider_4x1 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        return isDailyVisible(context) ? R.layout.view_widget_4x1_note8 : isDetailVisible(context) ? R.layout.view_widget_4x1_s8 : isHourlyVisible(context) ? R.layout.view_widget_4x1_hl : R.layout.view_widget_4x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
