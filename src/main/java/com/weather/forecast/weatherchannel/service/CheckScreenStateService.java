/*
 * Keeps a LockScreenReceiver listening for screen on and off while the service is alive. The
 * receiver is registered in onCreate and unregistered in onDestroy, and these two calls must stay
 * paired. START_STICKY asks the system to recreate the service after it is killed, and onBind
 * returns null, so the service cannot be bound.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weather.forecast.weatherchannel.receiver.LockScreenReceiver;

public class CheckScreenStateService extends Service {
    private LockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new LockScreenReceiver();
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this service holds the receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
