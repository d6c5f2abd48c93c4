/*
 * Wraps a context to report whether the user allows this app's notifications, as
 * NotificationManagerCompat answers it.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationChecker {
    private final Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
