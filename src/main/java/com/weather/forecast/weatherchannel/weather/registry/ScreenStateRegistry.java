/*
 * Keeps a static list of objects without duplicates. refresh calls onShow on every entry that
 * implements HomeListener and ignores the others.
 */
package com.weather.forecast.weatherchannel.weather.registry;

import com.weather.forecast.weatherchannel.weather.observers.home.HomeListener;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateRegistry {
    private static final List<Object> items = new ArrayList<>();

    public static void register(Object item) {
        if (!items.contains(item)) items.add(item);
    }

    public static void unregister(Object item) {
        items.remove(item);
    }

    public static void refresh() {
        // Looping over a copy lets a callback change the list during the loop without breaking it.
        for (Object item : new ArrayList<>(items)) {
            if (item instanceof HomeListener) ((HomeListener) item).onShow();
        }
    }
}
