/*
 * Android service that hands the hourly widget's collection a fresh HourlyWidgetFactory built from
 * the request intent.
 */
package com.weather.forecast.weatherchannel.widgets.items;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyWidgetFactory(this, intent);
    }
}
