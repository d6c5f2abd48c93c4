/*
 * Looks for a device-specific auto-start settings screen and opens it. findManager tries a fixed
 * table of package and activity names in order and returns an intent for the first one the package
 * manager can resolve. hasAutoStartManager and openAutoStartSettings both go through findManager,
 * so they agree on which screen exists.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AutoStartHelper {

    public interface AutoStartListener {
        void onAutoStartOpened();
    }

    /**
     * Each row is {package name, activity class name}; the row order sets the priority when more
     * than one resolves.
     */
    private static final String[][] MANAGERS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"}};

    private static Intent findManager(Context context) {
        for (String[] manager : MANAGERS) {
            Intent intent = new Intent().setComponent(new ComponentName(manager[0], manager[1]));
            // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category;
            // if no row resolves, the method returns null.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) return intent;
        }
        return null;
    }

    public static boolean hasAutoStartManager(Context context) {
        return findManager(context) != null;
    }

    public static void openAutoStartSettings(Context context, AutoStartListener listener) {
        Intent intent = findManager(context);
        if (intent == null) return;
        try {
            // NEW_TASK lets a non-activity context start the screen. The listener fires only if
            // startActivity returns without throwing; any exception is printed and swallowed.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (listener != null) listener.onAutoStartOpened();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
