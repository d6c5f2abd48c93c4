/*
 * Keeps a foreground, ongoing notification that shows the clock, the first saved address, and that
 * address's current temperature and summary. onCreate and onStartCommand first post a placeholder
 * foreground notification. refreshNotification then loads cached weather, draws it, and either
 * reuses it when it is under 30 minutes old or asks WeatherRequester for fresh data. onSuccess
 * parses and redraws the response and saves it back to the cache. The shared refreshing flag swaps
 * the refresh button for an animation while a refresh is running. A time receiver redraws the
 * notification every minute, and a handler runnable repeats the refresh every 30 minutes.
 */
package com.weather.forecast.weatherchannel.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.MPL.DriftRacerMPLTournament.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.request.WeatherRequester;
import com.weather.forecast.weatherchannel.request.RequestListener;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import java.util.List;

public class OngoingNotificationService extends Service implements Response.ErrorListener, RequestListener {
    /**
     * Shared by the placeholder and the full notification, so each startForeground call replaces
     * the same entry, and by the cancel calls.
     */
    public static final int NOTIFICATION_ID = 1122;
    private Context appContext;
    /**
     * Stays null until the cache or the network supplies data; while null, updateNotification
     * draws "--" and a generic cloudy icon.
     */
    private WeatherEntity weatherEntity;
    private String formattedAddress;
    /**
     * Reset to null at the start of every refresh; onSuccess saves the parsed weather only while
     * this is non-null.
     */
    private Address address = new Address();
    private Handler handler = new Handler();

    /**
     * Set once a refresh has found coordinates. It is cleared by the 1.5 s reuse delay, by a
     * response, or by an error or failure callback. updateNotification reads it to choose between
     * the refresh button and the animation.
     */
    private boolean refreshing = false;
    /**
     * Fires on every minute tick and on clock changes, and only redraws the notification, so the
     * time text stays current without fetching weather.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotification();
        }
    };
    /**
     * Posted 30 minutes after each refresh starts. When location or the ongoing notification is
     * disabled, it does nothing and so schedules no further run.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (WeatherFormatter.isLocationEnabled(appContext) && WeatherFormatter.isOngoingNotificationEnabled(appContext)) {
                refreshNotification();
            }
        }
    };

    public static void startService(Context context) {
        // Does nothing when the ongoing-notification setting is off, so callers can invoke it
        // without checking first. On Android O and later, startForegroundService obliges the
        // service to call startForeground quickly, which onCreate and onStartCommand do.
        if (context != null && WeatherFormatter.isOngoingNotificationEnabled(context)) {
            Intent notificationService = new Intent(context, OngoingNotificationService.class);
            notificationService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startForegroundService(context, notificationService);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ApiKeyProvider.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = ApiKeyProvider.wrapContext(this);
        // The placeholder foreground notification is posted before any other work so that the
        // foreground-start deadline is met.
        startForegroundNotification();
        registerTimeReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = ApiKeyProvider.wrapContext(this);
        // Repeated on every start command because each startForegroundService call needs its own
        // startForeground.
        startForegroundNotification();
        // The intent and its action are not inspected, so the notification's refresh button and a
        // plain start both lead to a full refresh.
        if (WeatherFormatter.isOngoingNotificationEnabled(appContext)) {
            refreshNotification();
        } else {
            stopNotificationService();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    public void refreshNotification() {
        try {
            // Rescheduling first pushes the next timed refresh out by 30 minutes after every
            // manual or timed refresh.
            scheduleRefreshTimeout();
            // Cleared so that an empty address list leaves it null and falls into the cancel
            // branch below. That branch removes the notification but keeps the service running.
            address = null;
            List<Address> savedAddress = ApplicationModules.getAddressList(this);
            if (!savedAddress.isEmpty()) {
                address = savedAddress.get(0);
            }
            if (address == null) {
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
                return;
            }
            // Without coordinates the method returns before setting refreshing, so no spinner is
            // shown and nothing is requested.
            if (address.getGeometry() == null || address.getGeometry().getLocation() == null)
                return;
            formattedAddress = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            weatherEntity = ApplicationModules.getInstants().getWeatherData(appContext, ApplicationModules.getAddressId(address));
            // Set before the redraws below so that they show the refresh animation.
            refreshing = true;
            if (weatherEntity != null) {
                updateNotification();
                // 1800000 ms is 30 minutes. Cached data saved 10 minutes ago is reused here. Data
                // saved 45 minutes ago falls through to a network request.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(
                            weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    // The 1.5 s delay keeps the animation visible briefly before
                    // onDelayedRefreshDone clears it. The return skips the network request.
                    handler.postDelayed(() -> onDelayedRefreshDone(), 1500);
                    return;
                }
            } else {
                // With no cache, this draws "--" with the animation while the request runs.
                updateNotification();
            }
            // Reached for missing or stale cache. The request is posted so it starts after the
            // current call finishes.
            handler.post(() -> requestWeather(latitude, longitude));
        } catch (Exception e) {
            // Any exception clears the animation, redraws, and stops the service.
            e.printStackTrace();
            refreshing = false;
            updateNotification();
            stopNotificationService();
        }
    }

    private void onDelayedRefreshDone() {
        refreshing = false;
        updateNotification();
    }

    private void requestWeather(final double latitude, final double longitude) {
        // The NOTIFI_TEMP_WEATHER tag is what onSuccess checks before accepting a response. This
        // service receives the success and failure callbacks.
        WeatherRequester weatherRequester = new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, this);
        weatherRequester.getWeatherData(ApiKeyProvider.wrapContext(this), latitude, longitude, -1L);
    }

    /**
     * Show notification with current location info
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        // A fresh RemoteViews layout is built on every call from the current fields. When the
        // setting is off, the notification is cancelled and the service stops instead. Exceptions
        // are only logged, so the previously shown notification stays.
        try {
            if (!WeatherFormatter.isOngoingNotificationEnabled(this)) {
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
                stopNotificationService();
                return;
            }
            Context context = ApiKeyProvider.wrapContext(this);
            // This channel ID must match the one configureNotificationChannel creates.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Weather On-going Notification Channel_ID");
            RemoteViews notificationLayout = new RemoteViews(this.getPackageName(), R.layout.layout_custom_notification);
            String currentTimeAs24Hour = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // The 12-hour preference picks "hh:mm a", for example "02:05 PM", over the 24-hour
            // "14:05".
            notificationLayout.setTextViewText(R.id.tv_time_system, isTwelveHourFormat()
                    ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a")
                    : currentTimeAs24Hour);
            notificationLayout.setTextViewText(R.id.tv_address_name, formattedAddress);
            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                int roundedTemp;
                String temperatureText;
                // The stored temperature is used as-is for °F and passed through
                // fahrenheitToCelsius for °C. Either way it is rounded, so 68.4 becomes 68.
                if (WeatherFormatter.isFahrenheit(context)) {
                    roundedTemp = (int) Math.round(currently.getTemperature());
                    temperatureText = roundedTemp + "\u00B0F (" + WeatherFormatter.getSummaryText(currently.getSummary(), context) + ")";
                } else {
                    roundedTemp = (int) Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()));
                    temperatureText = roundedTemp + "\u00B0C (" + WeatherFormatter.getSummaryText(currently.getSummary(), context) + ")";
                }

                // Small icon is picked by name: "ft<n>" below zero (clamped at -130), "f<n>" otherwise (clamped at 99)
                int temp;
                String tempUnit;
                // Examples: -5 gives "ft5", -140 clamps to "ft130", 0 gives "f0", 23 gives "f23",
                // and 105 clamps to "f99".
                if (roundedTemp <= -1) {
                    temp = (roundedTemp > -130) ? roundedTemp : -130;
                    tempUnit = "ft";
                } else {
                    temp = (roundedTemp <= 99) ? roundedTemp : 99;
                    tempUnit = "f";
                }
                String drawableName = tempUnit + Math.abs(temp);

                DebugLog.loge("drawableName: " + drawableName);
                // The drawable is looked up by name in the given package. A result of 0 means no
                // match, and the method returns before building, so the shown notification is left
                // unchanged.
                int iconResource = getResources().getIdentifier(drawableName, "drawable", "com.weather.forecast.weatherchannel");
                if (iconResource == 0) {
                    return;
                }
                int largeIconResource = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), false);
                notificationBuilder.setSmallIcon(iconResource);
                notificationLayout.setTextViewText(R.id.tv_temperature, temperatureText);
                notificationLayout.setImageViewResource(R.id.iv_large_weather, largeIconResource);
            } else {
                notificationLayout.setTextViewText(R.id.tv_temperature, "--");
                notificationLayout.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
                notificationBuilder.setSmallIcon(R.drawable.ic_cloudy_min);
            }

            Intent intent = new Intent(this, SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the notification body opens SettingActivity.
            PendingIntent settingIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(settingIntent);

            // The refresh button starts this service, and onStartCommand turns that start into
            // refreshNotification.
            Intent refreshNotificationIntent = new Intent(this, OngoingNotificationService.class);
            refreshNotificationIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
            PendingIntent refreshNotificationPendingIntent = PendingIntent.getService(this, PendingIntent.FLAG_UPDATE_CURRENT,
                    refreshNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.iv_refresh_notification, refreshNotificationPendingIntent);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContent(notificationLayout);
            notificationBuilder.setOngoing(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setGroup("com.weather.forecast.weatherchannel.OngoingNotification");
            }

            // While a refresh runs, the static refresh button is hidden and the animated view
            // shown in its place; otherwise the reverse.
            if (refreshing) {
                notificationLayout.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                notificationLayout.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
            } else {
                notificationLayout.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                notificationLayout.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
            }

            Notification notification = notificationBuilder.build();
            // FLAG_NO_CLEAR keeps the entry from being removed by the user's clear-all action.
            notification.flags = Notification.FLAG_NO_CLEAR;
            // The channel ID was already given to the builder's constructor, so the built
            // notification targets this channel even though it is created after build.
            configureNotificationChannel(appContext, notificationBuilder);
            // Calling startForeground with the same ID updates the displayed notification and
            // keeps the service in the foreground.
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void startForegroundNotification() {
        // Below O nothing is posted here; the full notification from updateNotification is the
        // first one shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext, "Weather On-going Notification Channel_ID");
            notificationBuilder.setContentTitle(getString(com.utility.R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.lbl_ongoing_notification));
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.ic_cloudy_min);
            configureNotificationChannel(appContext, notificationBuilder);
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Called before each startForeground. Creating a channel that already exists does not reset
     * the user's settings for it.
     */
    public static void configureNotificationChannel(Context context, NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("Weather On-going Notification Channel_ID", "Weather On-going Notification Channel_Name", importance);
            // The channel has no sound, vibration, lights or badge, so the minute-by-minute
            // redraws never alert the user.
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            notificationBuilder.setChannelId("Weather On-going Notification Channel_ID");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    private void stopNotificationService() {
        // Removes the notification before stopping the service.
        stopForeground(true);
        stopSelf();
    }

    private void registerTimeReceiver() {
        try {
            IntentFilter timeFilter = new IntentFilter();
            // ACTION_TIME_TICK is delivered only to receivers registered at runtime, so it is
            // registered here rather than in the manifest. Registration failures are ignored.
            timeFilter.addAction(Intent.ACTION_TIME_TICK);
            timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
            registerReceiver(timeReceiver, timeFilter);
        } catch (Exception ignored) {
        }
    }

    private void scheduleRefreshTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing before posting keeps at most one timed refresh queued.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1800000L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isTwelveHourFormat() {
        // The preference is stored as a string. parseBoolean returns true only for "true" (any
        // case); anything else, including null, means 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType requestTag, String response, String message) {
        // Cleared before redrawing so the refresh button reappears.
        refreshing = false;
        if (requestTag.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // The parse result replaces the shown data even when it is null, in which case the
            // notification shows "--".
            weatherEntity = WeatherFormatter.parseWeather(response);
            updateNotification();
            if (weatherEntity != null) {
                // The data is stamped with the save time and stored under the address ID, so a
                // refreshNotification within the next 30 minutes reuses it.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(appContext, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Waits 1 s, then clears the animation and redraws with whatever weather was already
        // shown. onFailure follows the same path.
        handler.postDelayed(() -> stopRefreshingAfterError(), 1000);
    }

    private void stopRefreshingAfterError() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onFailure(RequestType requestTag, int responseCode, String message) {
        handler.postDelayed(() -> stopRefreshingAfterFailure(), 1000);
    }

    private void stopRefreshingAfterFailure() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending timed refresh. Unregister errors are ignored, for example when
        // registration had failed.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        try {
            unregisterReceiver(timeReceiver);
        } catch (Exception ignored) {
        }
        DebugLog.loge("OngoingNotificationService onDestroy");
    }
}
