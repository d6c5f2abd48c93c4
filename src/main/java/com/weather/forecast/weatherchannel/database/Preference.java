/*
 * Stores the user's saved addresses as one Gson JSON array under WEATHER_LIST in a private
 * preferences file. Each change reads the full list, edits it and writes the whole list back, then
 * refreshes the widgets.
 */
package com.weather.forecast.weatherchannel.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    private static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    private static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getAddressList already sees the new list.
     */
    private static void saveDataBase(Context context, List<Address> list) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String mJson = gson.toJson(list);
        editor.putString(WEATHER_LIST, mJson);
        editor.apply();
        WeatherFormatter.updateWidgets(context);
    }

    public static void saveAddress(Context context, Address adr) {
        List<Address> addressList = getAddressList(context);
        if (addressList == null)
            addressList = new ArrayList<>();
        addressList.add(adr);

        saveDataBase(context, addressList);
    }

    /**
     * positionRemove must be a valid index, or the list throws and nothing is saved.
     */
    public static void removeDataBase(Context context, int positionRemove) {
        List<Address> list = getAddressList(context);
        if (list != null) {
            list.remove(positionRemove);
            saveDataBase(context, list);
        }
    }

    /**
     * Removes only the first entry whose formatted address matches, and rewrites the list even
     * when none matched.
     */
    public static void removeAddressInDB(Context context, String address) {
        List<Address> list = getAddressList(context);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFormatted_address().equals(address)) {
                    list.remove(i);
                    break;
                }
            }
            saveDataBase(context, list);
        }

    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            String json = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] addresses = gson.fromJson(json, Address[].class);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList to let callers such
            // as saveAddress add and remove entries.
            List<Address> addressList = Arrays.asList(addresses);
            return new ArrayList<>(addressList);
        } else {
            return new ArrayList<>();
        }
    }
}
