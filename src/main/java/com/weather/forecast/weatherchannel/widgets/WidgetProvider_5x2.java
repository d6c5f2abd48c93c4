/*
 * A two-row 5x2 widget rendered by AbstractDetailWidget; it only supplies its class, row count and
 * layout, chosen by the first visible section in the order daily, detail, hourly, else plain.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;

/*for widget 5x2*/
public class WidgetProvider_5x2 extends AbstractDetailWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        return isDailyVisible(context) ? R.layout.view_widget_5x2_note8 : isDetailVisible(context) ? R.layout.view_widget_5x2_s8 : isHourlyVisible(context) ? R.layout.view_widget_5x2_hl : R.layout.view_widget_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
