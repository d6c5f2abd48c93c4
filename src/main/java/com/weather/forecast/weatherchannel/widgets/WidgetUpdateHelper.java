/*
 * Forwards refresh outcomes for an address id to WidgetStore: success marks it refreshed, failure
 * clears the mark, and finishing calls removeWidgetByAddress.
 */
package com.weather.forecast.weatherchannel.widgets;

public class WidgetUpdateHelper {

    public static void notifyRefreshSucceeded(String addressId) {
        WidgetStore.markRefreshed(addressId);
    }

    public static void notifyRefreshFailed(String addressId) {
        WidgetStore.clearRefreshed(addressId);
    }

    public static void notifyRefreshFinished(String addressId) {
        WidgetStore.removeWidgetByAddress(addressId);
    }
}
