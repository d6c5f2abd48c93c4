/*
 * Keeps widgets current as a foreground service with a low-priority notification. Every minute,
 * the time receiver updates all widgets when location is enabled; otherwise it sets
 * pendingRefresh. The screen receiver then does one deferred update when the screen turns on or
 * the user unlocks. onStartCommand stops the service when the widget-service setting is off.
 */
package com.weather.forecast.weatherchannel.service;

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
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class WidgetService extends Service {
    private Context appContext;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Shared by both receivers. It is set when a minute tick is skipped because location is off,
     * and cleared after any widget update.
     */
    private boolean pendingRefresh;
    /**
     * Runs on each minute tick and on clock changes.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WeatherFormatter.isLocationEnabled(context)) {
                WeatherFormatter.updateWidgets(context);
                pendingRefresh = false;
            } else {
                pendingRefresh = true;
            }
        }
    };
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SCREEN_OFF is delivered but ignored by this check. Example: a tick arrives with
            // location off, setting pendingRefresh; the next screen-on updates the widgets once
            // and clears it, without checking location again.
            if (intent != null && intent.getAction() != null && (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON) || TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) && pendingRefresh) {
                WeatherFormatter.updateWidgets(context);
                pendingRefresh = false;
            }
        }
    };

    public static void startService(Context context) {
        // No setting check is made here; onStartCommand stops the service when it is disabled.
        if (context != null) {
            Intent widgetService = new Intent(context, WidgetService.class);
            widgetService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startForegroundService(context, widgetService);
        }
    }

    public static void stopService(Context context) {
        // stopService is called only while the service is running.
        if (context != null && UtilsLib.isServiceRunning(context, WidgetService.class)) {
            Intent widgetService = new Intent(context, WidgetService.class);
            context.stopService(widgetService);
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
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startForegroundNotification();
        registerTimeReceiver();
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = ApiKeyProvider.wrapContext(this);
        // startForeground runs before the setting check because startForegroundService requires it
        // even when the service stops right away.
        startForegroundNotification();
        if (!WeatherFormatter.isWidgetServiceEnabled(appContext)) {
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    private void startForegroundNotification() {
        // The builder, and the channel on O and later, are created only on the first call and
        // reused afterwards.
        if (notificationBuilder == null) {
            Intent notificationIntent = new Intent(appContext, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tapping the notification opens MainActivity, using request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Weather_Widget_Service")
                    .setContentTitle(getString(R.string.lbl_app_widgets))
                    .setContentText(getString(R.string.lbl_keep_control_widget_service_running))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_widget);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                notificationBuilder.setSmallIcon(R.drawable.ic_widget);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                notificationBuilder.setGroup("Weather Widget");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel has no sound, vibration or lights, and setOnlyAlertOnce suppresses
                // repeat alerts when the notification is re-posted.
                NotificationChannel mChannel = new NotificationChannel("Weather_Widget_Service", "Weather Widget Service", importance);
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setChannelId("Weather_Widget_Service");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        }
        // Notification ID 111 differs from the ongoing weather notification's 1122, so both can be
        // shown at the same time.
        startForeground(111, notificationBuilder.build());
    }

    private void registerScreenReceiver() {
        try {
            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on/off broadcasts reach only receivers registered at runtime. A registration
            // failure is logged, and the service runs without deferred updates.
            registerReceiver(screenReceiver, screenStateFilter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void unregisterScreenReceiver() {
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void registerTimeReceiver() {
        try {
            IntentFilter timeFilter = new IntentFilter();
            timeFilter.addAction(Intent.ACTION_TIME_TICK);
            timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
            registerReceiver(timeReceiver, timeFilter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void unregisterTimeReceiver() {
        try {
            unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the notification and both receivers; unregistering errors are logged and do not
        // stop the teardown.
        stopForeground(true);
        unregisterTimeReceiver();
        unregisterScreenReceiver();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
