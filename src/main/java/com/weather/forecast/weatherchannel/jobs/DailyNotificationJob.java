/*
 * Posts a once-a-day weather notification for the first saved address. schedule registers a
 * DailyJob window under a tag. When the job runs, onRunDailyJob reuses the cached WeatherEntity if
 * it is under 30 minutes old; otherwise it fetches, parses and caches a new one. It then hands the
 * first daily entry to notify. The job's tag is used as the notification channel id and, hashed,
 * as the notification id, so each tag has one notification slot that later runs replace.
 */
package com.weather.forecast.weatherchannel.jobs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.request.UrlBuilder;
import com.weather.forecast.weatherchannel.request.UrlFetcher;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {
    public static final String TAG = "DAILY_NOTIFICATION_JOB";

    /**
     * Both hours are converted to milliseconds after midnight for the DailyJob window, e.g. 5 and
     * 9 give 18000000 and 32400000. setUpdateCurrent(true) replaces an existing request with the
     * same tag instead of adding a second one.
     */
    public static void schedule(String tag, int fromHour, int toHour) {
        DailyJob.schedule(new JobRequest.Builder(tag).setUpdateCurrent(true),
                TimeUnit.HOURS.toMillis(fromHour), TimeUnit.HOURS.toMillis(toHour));
    }

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        Context context = ApiKeyProvider.wrapContext(getContext());
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // Coordinates are needed to build the forecast URL, so a missing address or geometry ends
        // the run here. SUCCESS is still returned so the daily schedule keeps going.
        if (addresses.isEmpty() || addresses.get(0).getGeometry() == null) return DailyJobResult.SUCCESS;
        Address address = addresses.get(0);
        String addressId = ApplicationModules.getAddressId(address);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, addressId);
        // 1800000 ms is 30 minutes: data updated 20 minutes ago is reused, while data updated 30
        // or more minutes ago, or no data at all, triggers a fetch.
        if (weather == null || System.currentTimeMillis() - weather.getUpdatedTime() >= 1800000L) {
            String url = UrlBuilder.buildForecastUrl(context, address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            WeatherEntity fetched = WeatherFormatter.parseWeather(WeatherFormatter.decodeResponse(new UrlFetcher().fetchUrl(url)));
            // A fetch that yields no daily data is not saved, so the older cached entry, even if
            // stale, is still used below.
            if (fetched != null && fetched.getDaily() != null) {
                ApplicationModules.getInstants().saveWeatherData(context, addressId, fetched);
                weather = fetched;
            }
        }
        // Only entry 0 of the daily list is shown, and only if the list is not empty.
        if (weather != null && weather.getDaily() != null && !weather.getDaily().getData().isEmpty()) {
            notify(context, params.getTag(), address.getFormatted_address(), weather.getDaily().getData().get(0));
        }
        return DailyJobResult.SUCCESS;
    }

    private static void notify(Context context, String channelId, String title, DataDay day) {
        boolean fahrenheit = WeatherFormatter.isFahrenheit(context);
        // Values are converted only when Celsius is selected, then rounded with Math.round, so
        // 20.5 shows as 21 and 20.4 as 20.
        long max = Math.round(fahrenheit ? day.getTemperatureMax() : WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMax()));
        long min = Math.round(fahrenheit ? day.getTemperatureMin() : WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMin()));
        String unit = fahrenheit ? "\u00B0F" : "\u00B0C";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one with an id that already
        // exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "Weather Daily Notification", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(WeatherFormatter.getWeatherIcon(day.getIcon()))
                .setContentTitle(title)
                .setContentText(WeatherFormatter.getSummaryText(day.getSummary(), context) + "  " + max + unit + " / " + min + unit)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        manager.notify(channelId.hashCode(), builder.build());
    }
}
