/*
 * Reacts to screen on and screen off broadcasts by starting LockScreenService as a foreground
 * service. This happens only when the lock screen preference is enabled and overlay permission is
 * granted. CheckScreenStateService registers the receiver at runtime for these two actions.
 */
package com.weather.forecast.weatherchannel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.utility.RuntimePermissions;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.service.LockScreenService;

public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action))
                && PreferenceHelper.isLockScreenEnable(context) && RuntimePermissions.checkOverlayPermission(context)) {
            // ContextCompat uses startForegroundService on API 26 and later and startService
            // before that; on newer versions the started service must call startForeground
            // promptly.
            ContextCompat.startForegroundService(context, new Intent(context, LockScreenService.class));
        }
    }
}
