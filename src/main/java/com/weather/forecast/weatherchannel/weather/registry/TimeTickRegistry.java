/*
 * Keeps a static list of objects without duplicates. refresh calls updateTime on each entry that
 * implements BannerListener and skips the others.
 */
package com.weather.forecast.weatherchannel.weather.registry;

import com.weather.forecast.weatherchannel.weather.observers.banner.BannerListener;

import java.util.ArrayList;
import java.util.List;

public class TimeTickRegistry {
    private static final List<Object> items = new ArrayList<>();

    public static void register(Object item) {
        if (!items.contains(item)) items.add(item);
    }

    public static void unregister(Object item) {
        items.remove(item);
    }

    public static void refresh() {
        // Iterating over a copy keeps register and unregister calls made from updateTime from
        // disturbing the loop.
        for (Object item : new ArrayList<>(items)) {
            if (item instanceof BannerListener) ((BannerListener) item).updateTime();
        }
    }
}
