/*
 * Refreshes the app's widgets through WeatherFormatter.updateWidgets on every broadcast it gets,
 * without checking the intent's action.
 */
package com.weather.forecast.weatherchannel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class PowerSaveModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WeatherFormatter.updateWidgets(context);
    }
}
