/*
 * Switches the weather news daily notification on or off. Two conditions decide whether
 * DailyNotificationJob is scheduled under JOB_TAG or every job with that tag is cancelled: a
 * preference flag that is off by default, and a remote config check. initialize creates a channel
 * with the same tag, and the job posts to the channel named by its tag. setEnabled saves the flag,
 * reapplies the schedule and announces the change.
 */
package com.weather.forecast.weatherchannel.news;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evernote.android.job.JobManager;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.helper.config.RemoteConfigManager;
import com.weather.forecast.weatherchannel.jobs.DailyNotificationJob;
import com.weather.forecast.weatherchannel.models.Event;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsHelper {
    public static final String JOB_TAG = "WEATHER_NEWS_JOB";
    private static final String KEY_WEATHER_NEWS = "KEY_WEATHER_NEWS";

    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(JOB_TAG, "Weather News", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void start(Context context) {
        // Both checks must pass; if either fails, any pending job is cancelled, so calling start
        // again after a change always brings the schedule in line.
        if (isEnabled(context) && RemoteConfigManager.getInstance().isWtNewsEnabled(context)) {
            // The run window lies between 5 and 9 hours after midnight.
            DailyNotificationJob.schedule(JOB_TAG, 5, 9);
        } else {
            JobManager.instance().cancelAllForTag(JOB_TAG);
        }
    }

    public static boolean isEnabled(Context context) {
        return PreferenceHelper.getBoolean(context, KEY_WEATHER_NEWS, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // Saved before start, since start reads the flag back through isEnabled.
        PreferenceHelper.saveBoolean(context, KEY_WEATHER_NEWS, enabled);
        start(context);
        // Subscribers hear of the change only after the schedule has been updated.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static void onFirstInstall(Context context) {
        // Turns the feature on at first install, although isEnabled defaults to false when nothing
        // is stored.
        setEnabled(context, true);
    }
}
