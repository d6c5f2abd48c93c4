/*
 * Turns two notification features on and off: an ongoing notification backed by a service, and a
 * daily notification run as a job scheduled under DailyNotificationJob.TAG.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.weather.forecast.weatherchannel.jobs.DailyNotificationJob;
import com.weather.forecast.weatherchannel.service.OngoingNotificationService;

public class NotificationHelper {

    public static void showOngoingNotification(Context context) {
        OngoingNotificationService.startService(context);
    }

    public static void cancelOngoingNotification(Context context) {
        context.stopService(new Intent(context, OngoingNotificationService.class));
        // Stops the service and also cancels the notification by the service's id, so the
        // notification goes away even if stopping the service leaves it posted.
        NotificationManagerCompat.from(context).cancel(OngoingNotificationService.NOTIFICATION_ID);
    }

    public static void enableDailyNotification(Context context) {
        // The values 7 and 8 are passed to schedule exactly as given.
        DailyNotificationJob.schedule(DailyNotificationJob.TAG, 7, 8);
    }

    public static void disableDailyNotification(Context context) {
        // Cancels every job scheduled under the same tag that enableDailyNotification uses.
        JobManager.instance().cancelAllForTag(DailyNotificationJob.TAG);
    }
}
