/*
 * Chooses which saved address each widget shows and persists that choice through WidgetStore as an
 * address id plus a list position. setWidgetAddress picks an address by a clamped index.
 * showNextAddress and showPreviousAddress step the stored position through the address list from
 * ApplicationModules, wrapping at both ends. After stepping, a broadcast asks the given provider
 * class to redraw its widgets.
 */
package com.weather.forecast.weatherchannel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import java.util.List;

public class WidgetNavigator {

    public WeatherEntity getWeatherForAddress(Context context, Address address) {
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    /**
     * Clamps the requested index into the list: with 3 addresses, a position of 5 becomes 2 and -1
     * becomes 0. It stores the chosen address and returns it. With no addresses it stores an empty
     * id at position 0 and returns null.
     */
    public Address setWidgetAddress(Context context, int position, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);

        if (!addresses.isEmpty()) {
            if (position < 0)
                position = 0;
            if (position >= addresses.size())
                position = addresses.size() - 1;

            Address currentAddress = addresses.get(position);

            WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(currentAddress), position);
            return currentAddress;
        } else {
            WidgetStore.saveWidgetAddress(context, widgetId, "", 0);
        }

        return null;
    }

    public void showNextAddress(Context context, int widgetId, Class<?> providerClass) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        // When nothing is stored for this widget the position is -1, which the else branch turns
        // into index 0.
        int addressPosition = WidgetStore.getAddressPosition(context, widgetId);
        DebugLog.loge("[" + widgetId + "]: " + addressPosition);

        if (!addressList.isEmpty()) {
            // The last position, or one past the end after the list shrank, wraps to the first
            // address.
            if (addressPosition >= addressList.size() - 1) {
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addressList.get(0)), 0);
            } else {
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addressList.get(addressPosition + 1)), addressPosition + 1);
            }
        }

        // The broadcast is sent even when the list is empty and nothing was saved.
        sendUpdateBroadcast(context, providerClass);

        DebugLog.loge("-> [" + widgetId + "]: " + WidgetStore.getAddressPosition(context, widgetId));
    }

    public void showPreviousAddress(Context context, int widgetId, Class<?> providerClass) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetStore.getAddressPosition(context, widgetId);
        DebugLog.loge("[" + widgetId + "]: " + addressPosition);

        if (!addressList.isEmpty()) {
            // Position 0, the -1 returned when nothing is stored, and a position beyond a shrunken
            // list all wrap to the last address.
            if (addressPosition <= 0 || addressPosition > addressList.size() - 1) {
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addressList.get(addressList.size() - 1)), addressList.size() - 1);
            } else {
                WidgetStore.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(addressList.get(addressPosition - 1)), addressPosition - 1);
            }
        }

        sendUpdateBroadcast(context, providerClass);

        DebugLog.loge("-> [" + widgetId + "]: " + WidgetStore.getAddressPosition(context, widgetId));
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE explicitly to providerClass, carrying every widget id
     * registered for it, so all of that provider's widgets refresh and not only the one that was
     * stepped. When none are placed, no broadcast goes out.
     */
    public void sendUpdateBroadcast(Context context, Class<?> providerClass) {
        Intent updateIntent = new Intent(context, providerClass);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, providerClass));

        if (appWidgetIds != null && appWidgetIds.length > 0) {
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(updateIntent);
        }
    }
}
