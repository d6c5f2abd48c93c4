/*
 * A one-row 5x1 widget drawn by the hourly renderer, which adds today's high and low. Its layout
 * is chosen by the first visible section: daily, detail, hourly, else plain.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;

public class WidgetProvider_5x1 extends HourlyWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        return isDailyVisible(context) ? R.layout.view_widget_5x1_note8 : isDetailVisible(context) ? R.layout.view_widget_5x1_s8 : isHourlyVisible(context) ? R.layout.view_widget_5x1_hl : R.layout.view_widget_5x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
