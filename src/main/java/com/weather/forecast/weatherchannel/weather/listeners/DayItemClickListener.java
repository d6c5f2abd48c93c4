/*
 * A click callback with a no-op default, so implementers override it only if they need it.
 */
package com.weather.forecast.weatherchannel.weather.listeners;

import android.view.View;

public interface DayItemClickListener {
    default void onItemClick(View v, int position, boolean isForHour) {
    }
}
