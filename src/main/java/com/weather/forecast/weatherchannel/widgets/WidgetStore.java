/*
 * Keeps widget-to-address bookkeeping in two layers. Static in-memory maps hold address ids and
 * refresh timestamps and live only as long as the process. A persistent JSON object in shared
 * preferences maps each widget id to its address id and list position. Each save rewrites the
 * whole JSON string by read-modify-write, so entries for other widgets are kept. It also tracks a
 * runtime-registered receiver for power-save-mode changes.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.content.Context;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.receiver.PowerSaveModeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStore {
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    private static Map<String, Long> lastRefreshTimes = new HashMap<>();

    // Receiver instance kept so that it can be unregistered later
    private static PowerSaveModeReceiver powerSaveReceiver;

    public static List<String> hourlyNextWidgetIds = new ArrayList<>();
    public static List<String> dailyNextWidgetIds = new ArrayList<>();

    public static boolean hasAddressId(int widgetId) {
        // True only when an entry exists and its id is non-empty, so a widget with an empty stored
        // id counts as having none.
        return widgetAddressIds.containsKey(widgetId) && !widgetAddressIds.get(widgetId).isEmpty();
    }

    public static void removeWidgetByAddress(String addressId) {
        // Removes at most the first widget mapped to addressId; the break leaves the loop right
        // after the removal, before iteration continues over the changed key set.
        for (int key : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(key).equals(addressId)) {
                widgetAddressIds.remove(key);
                break;
            }
        }
    }

    public static void setAddressId(int widgetId, String addressId) {
        widgetAddressIds.put(widgetId, addressId);
    }

    // An address is refreshed at most once every two minutes
    public static boolean isRefreshDue(String addressId) {
        if (lastRefreshTimes.containsKey(addressId)) {
            long last = lastRefreshTimes.get(addressId);
            // 2 * 60 * 1000 is 120000 ms, so a refresh 90 s ago gives false. Math.abs also treats
            // a stored time less than two minutes in the future, as after a clock change, as
            // recent.
            if (Math.abs(System.currentTimeMillis() - last) < 2 * 60 * 1000) {
                return false;
            }
        }

        // Checking records nothing. Callers must call markRefreshed to start a new window, and
        // clearRefreshed makes the next check due at once.
        return true;
    }

    public static void markRefreshed(String addressId) {
        lastRefreshTimes.put(addressId, System.currentTimeMillis());
    }

    public static void clearRefreshed(String addressId) {
        if (lastRefreshTimes.containsKey(addressId)) {
            lastRefreshTimes.remove(addressId);
        }
    }

    public static void saveWidgetAddress(Context context, int widgetId, String addressId, int position) {
        try {
            String raw = SharedPreference.getString(context, "com.weather.forecast.weatherchannel.WIDGET_APP_IDS", "");

            if (raw.isEmpty()) {
                raw = "{}";
            }

            // The stored shape is {"<widgetId>": {"address_id": ..., "address_position": n}}. An
            // empty preference is treated as an empty object, and any parse or write failure is
            // dropped, which leaves the old value in place.
            JSONObject widgetIds = new JSONObject(raw);
            JSONObject widgetInfo = new JSONObject();

            widgetInfo.put("address_id", addressId);
            widgetInfo.put("address_position", position);

            widgetIds.put(String.valueOf(widgetId), widgetInfo);

            SharedPreference.setString(context, "com.weather.forecast.weatherchannel.WIDGET_APP_IDS", widgetIds.toString());
        } catch (Exception ignored) {
        }
    }

    public static String loadAddressId(Context context, int widgetId) {
        try {
            String raw = SharedPreference.getString(context, "com.weather.forecast.weatherchannel.WIDGET_APP_IDS", "");

            if (raw.isEmpty()) {
                raw = "{}";
            }

            JSONObject widgetIds = new JSONObject(raw);

            // A missing widget entry throws inside getJSONObject and ends up as an empty id after
            // being logged.
            return widgetIds.getJSONObject(String.valueOf(widgetId)).getString("address_id");
        } catch (Exception ex) {
            DebugLog.loge(ex);

            return "";
        }
    }

    public static int getAddressPosition(Context context, int widgetId) {
        try {
            String raw = SharedPreference.getString(context, "com.weather.forecast.weatherchannel.WIDGET_APP_IDS", "");

            if (raw.isEmpty()) {
                raw = "{}";
            }

            JSONObject widgetIds = new JSONObject(raw);

            return widgetIds.getJSONObject(String.valueOf(widgetId)).getInt("address_position");
        } catch (Exception ex) {
            // Returns -1 for a missing entry or bad JSON without logging; WidgetNavigator's
            // stepping treats -1 as no stored position.
            return -1;
        }
    }

    public static void setLargeResolution(Context context, boolean largeResolution) {
        SharedPreference.setBoolean(context, "com.weather.forecast.weatherchannelLARGE_RESOLUTION", largeResolution);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "com.weather.forecast.weatherchannelLARGE_RESOLUTION", false);
    }


    public static void registerPowerSaveReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            PowerSaveModeReceiver receiver = new PowerSaveModeReceiver();
            context.registerReceiver(receiver, filter);
            powerSaveReceiver = receiver;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context) {
        try {
            PowerSaveModeReceiver receiver = powerSaveReceiver;
            if (receiver != null) {
                // The field is cleared before unregistering, so a second call finds null and does
                // nothing, even if unregisterReceiver throws.
                powerSaveReceiver = null;
                context.unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
