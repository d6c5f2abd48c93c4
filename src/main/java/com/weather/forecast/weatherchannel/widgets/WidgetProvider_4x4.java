/*
 * A four-row 4x4 widget. It runs the daily render, then attaches remote collection adapters to the
 * same views, signals a data change for this widget id, and pushes the views again. The layout is
 * picked by checking daily, detail and hourly visibility in that order, falling back to plain.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class WidgetProvider_4x4 extends DailyWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        return isDailyVisible(context) ? R.layout.view_widget_4x4_note8 : isDetailVisible(context) ? R.layout.view_widget_4x4_s8 : isHourlyVisible(context) ? R.layout.view_widget_4x4_hl : R.layout.view_widget_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);

        // Refresh items
        if (views != null) {
            // Binding happens before the data-change notice and the last push, so the pushed views
            // include the adapters; nothing runs if views is null.
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            // Refresh widgets
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public int getRowCount() {
        return 4;
    }
}
