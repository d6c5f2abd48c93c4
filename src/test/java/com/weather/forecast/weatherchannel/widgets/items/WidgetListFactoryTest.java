/*
 * Tests the daily and hourly widget list factories against a forecast stored by savePlace. Each
 * test builds a factory from a widget service for a widget ID and renders every row to read its
 * max-temperature text. It then sends a "next" action through WidgetProvider_4x4 and calls
 * onDataSetChanged before reading the following page. The expected strings are the stored
 * Fahrenheit values as rounded Celsius, for example 50°F gives 10 and 52°F gives 11.1, shown as
 * 11.
 */
package com.weather.forecast.weatherchannel.widgets.items;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.google.gson.Gson;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.widgets.WidgetProvider_4x4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WidgetListFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Entries are spaced one day or one hour apart from 1700000000 seconds. Each entry's
     * temperature is 2°F above the previous one, starting at 50°F. The same string is used as the
     * saved address and as the name passed to saveWeatherData.
     */
    private void savePlace(int days, int hours) {
        StringBuilder d = new StringBuilder(), h = new StringBuilder();
        // The empty prefix on the first entry joins the objects with commas. For days = 2 this
        // gives an entry with time 1700000000 and max 50, then one with time 1700086400 and max
        // 52.
        for (int i = 0; i < days; i++)
            d.append(i == 0 ? "" : ",").append("{\"time\":").append(1700000000L + i * 86400L).append(",\"icon\":\"rain\",\"temperatureMax\":").append(50 + 2 * i).append(",\"temperatureMin\":40}");
        for (int i = 0; i < hours; i++)
            h.append(i == 0 ? "" : ",").append("{\"time\":").append(1700000000L + i * 3600L).append(",\"icon\":\"rain\",\"temperature\":").append(50 + 2 * i).append("}");
        String json = "{\"timezone\":\"UTC\",\"offset\":\"0\",\"currently\":{\"temperature\":50},\"daily\":{\"data\":[" + d + "]},\"hourly\":{\"data\":[" + h + "]}}";
        Address address = new Address();
        address.setFormatted_address("Hanoi, Vietnam");
        Preference.saveAddress(app, address);
        ApplicationModules.getInstants().saveWeatherData(app, "Hanoi, Vietnam", new Gson().fromJson(json, WeatherEntity.class));
    }

    private List<String> page(RemoteViewsService.RemoteViewsFactory factory) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews views = factory.getViewAt(i);
            // apply inflates the RemoteViews into a real view tree under a FrameLayout parent, so
            // the text view can be looked up and read.
            rows.add(((TextView) views.apply(app, new FrameLayout(app)).findViewById(R.id.tv_temp_max_item_widget_hourly)).getText().toString());
        }
        return rows;
    }

    private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int widgetId) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // onCreate is called here as a widget host would do before it asks for the count or the
        // rows.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service).onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    private void next(int widgetId, String action) {
        // The extra key "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID. No host
        // is present, so the caller must call onDataSetChanged itself to see the new page.
        new WidgetProvider_4x4().onReceive(app, new Intent().putExtra("appWidgetId", widgetId)
                .putExtra("com.weather.forecast.weatherchannel.WIDGET_ACTION", action));
    }

    @Test
    public void dailyListPagesThroughEveryDay() {
        savePlace(8, 48);
        RemoteViewsService.RemoteViewsFactory factory = factory(WidgetDailyService.class, 7);
        // Days 0 to 4 hold 50 to 58°F, which round to 10 to 14°C.
        assertEquals("[10, 11, 12, 13, 14]", page(factory).toString());
        next(7, "com.weather.forecast.weatherchannel.WIDGET_DAILY_NEXT");
        factory.onDataSetChanged();
        // The second page shows days 3 to 7, the last five of the eight days. Days 5 to 7 hold 60,
        // 62 and 64°F, which give 15.6, 16.7 and 17.8°C.
        assertEquals("[13, 14, 16, 17, 18]", page(factory).toString());
        next(7, "com.weather.forecast.weatherchannel.WIDGET_DAILY_NEXT");
        factory.onDataSetChanged();
        // A further "next" after the last page returns to the first page.
        assertEquals("[10, 11, 12, 13, 14]", page(factory).toString());
    }

    @Test
    public void fewerThanFiveEntriesFillTheFirstRows() {
        savePlace(3, 2);
        assertEquals("[10, 11, 12]", page(factory(WidgetDailyService.class, 7)).subList(0, 3).toString());
        assertEquals("[10, 11]", page(factory(WidgetHourlyService.class, 9)).subList(0, 2).toString());
    }

    @Test
    public void hourlyListPagesThroughEveryHour() {
        savePlace(8, 48);
        RemoteViewsService.RemoteViewsFactory factory = factory(WidgetHourlyService.class, 9);
        Set<String> seen = new LinkedHashSet<>();
        // Ten pages of five rows give up to 50 rows, which is enough to cover all 48 hours.
        for (int p = 0; p < 10; p++) {
            seen.addAll(page(factory));
            next(9, "com.weather.forecast.weatherchannel.WIDGET_HOURLY_NEXT");
            factory.onDataSetChanged();
        }
        Set<String> all = new LinkedHashSet<>();
        // Each hour is 2°F, about 1.1°C, above the previous one, so all 48 rounded values are
        // distinct. The set equality therefore means every hour was shown and nothing else was.
        for (int i = 0; i < 48; i++) all.add(String.valueOf(Math.round((50 + 2 * i - 32) * 5 / 9.0)));
        assertEquals(all, seen);
        // A newly created factory for widget 9 shows the same page as the advanced one, so the
        // page position outlives the factory instance.
        assertEquals(page(factory(WidgetHourlyService.class, 9)), page(factory));
    }
}
