/*
 * Android service that hands the daily widget's collection a fresh DailyWidgetFactory built from
 * the request intent.
 */
package com.weather.forecast.weatherchannel.widgets.items;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyWidgetFactory(this, intent);
    }
}
