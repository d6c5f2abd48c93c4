/*
 * Checks the saved-address list and the weather caches. When the current-location flag is set, the
 * list starts with the current location, using the stored address or a placeholder, followed by
 * the saved addresses in save order. The daily cache is keyed by address and tied to the app
 * language. The hourly cache is keyed by time and address, and a background job clears its old
 * entries. Forecasts come from FORECAST through parseWeather, so cached fields can be compared
 * with known values.
 */
package com.weather.forecast.weatherchannel.database;

import android.content.Context;
import android.os.Looper;

import com.utility.SharedPreference;

import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModulesTest {
    /**
     * A minimal forecast with one current, one hourly and one daily point; 51.5 is the temperature
     * checked after each cache round trip, and moonPhase is given as a number but read back as the
     * string "0.5".
     */
    private static final String FORECAST = "{\"latitude\":\"48.85\",\"longitude\":\"2.35\",\"timezone\":\"Europe/Paris\",\"offset\":1,"
            + "\"currently\":{\"time\":1700000000,\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":51.5,\"precipProbability\":0.1},"
            + "\"hourly\":{\"data\":[{\"time\":1700000000,\"summary\":\"Clear\",\"temperature\":51.5}]},"
            + "\"daily\":{\"data\":[{\"time\":1699999200,\"summary\":\"Dry\",\"moonPhase\":0.5,\"temperatureMin\":40,\"temperatureMax\":55}]}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static Address address(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static List<String> names(List<Address> list) {
        List<String> names = new ArrayList<>();
        for (Address address : list) names.add(address.getFormatted_address());
        return names;
    }

    @Test
    public void savedAddressesFollowCurrentLocationAndCanBeRemoved() {
        // With both the stored current address and the flag set, Hanoi becomes the first entry,
        // ahead of the two saved ones.
        PreferenceHelper.saveObjectSPR(address("Hanoi, Vietnam", 21.03, 105.85), "KEY_OBJECT_ADDRESS", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Preference.saveAddress(context, address("London, United Kingdom", 51.51, -0.13));
        Preference.saveAddress(context, address("Paris, France", 48.86, 2.35));

        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals(Arrays.asList("Hanoi, Vietnam", "London, United Kingdom", "Paris, France"), names(list));
        assertTrue(list.get(0).isCurrentAddress);
        // The current entry gets the fixed id "CURRENT_ADDRESS" rather than an id based on its
        // name, and saved entries keep their coordinates.
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(list.get(0)));
        assertEquals(51.51, list.get(1).getGeometry().getLocation().getLat(), 1e-9);

        // Removal matches by formatted address, and the remaining entries keep their order.
        Preference.removeAddressInDB(context, "London, United Kingdom");
        assertEquals(Arrays.asList("Hanoi, Vietnam", "Paris, France"), names(ApplicationModules.getAddressList(context)));
    }

    @Test
    public void currentLocationWithoutStoredPlaceIsListedAsPlaceholder() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Preference.saveAddress(context, address("Paris, France", 48.86, 2.35));

        List<Address> list = ApplicationModules.getAddressList(context);
        // With the flag on but no stored address, a "Current location" entry still heads the list,
        // and the fixed id resolves to it.
        assertEquals(Arrays.asList("Current location", "Paris, France"), names(list));
        assertTrue(list.get(0).isCurrentAddress);
        assertTrue(ApplicationModules.getAddressByName(context, "CURRENT_ADDRESS").isCurrentAddress);
    }

    @Test
    public void weatherCacheReturnsForecastOnlyInItsLanguage() {
        // The language is set before saving because the cached entry records it; a lookup under
        // another language, as after the switch to "fr", misses.
        ApiKeyProvider.setLanguage(context, "en");
        ApplicationModules modules = ApplicationModules.getInstants();
        modules.saveWeatherData(context, "Paris, France", WeatherFormatter.parseWeather(FORECAST));

        WeatherEntity cached = modules.getWeatherData(context, "Paris, France");
        assertEquals("Europe/Paris", cached.getTimezone());
        assertEquals(51.5, cached.getCurrently().getTemperature(), 1e-9);
        assertEquals("0.5", cached.getDaily().getData().get(0).getMoonPhase());
        // Saving stamps an update time, and an address with nothing saved gives null.
        assertTrue(cached.getUpdatedTime() > 0);
        assertNull(modules.getWeatherData(context, "London, United Kingdom"));

        ApiKeyProvider.setLanguage(context, "fr");
        assertNull(modules.getWeatherData(context, "Paris, France"));
    }

    @Test
    public void hourlyCacheIsKeptPerTime() {
        ApplicationModules modules = ApplicationModules.getInstants();
        // Entries are keyed by both time and address, so the same place one hour later,
        // 1700003600, is a miss.
        modules.saveHourlyWeatherData(context, 1700000000L, "Paris, France", WeatherFormatter.parseWeather(FORECAST));

        WeatherEntity cached = modules.getHourlyWeatherData(context, 1700000000L, "Paris, France");
        assertEquals(51.5, cached.getHourly().getData().get(0).getTemperature(), 1e-9);
        assertNull(modules.getHourlyWeatherData(context, 1700003600L, "Paris, France"));
    }

    @Test
    public void hourlyEntrySavedWithoutLanguageIsFound() {
        // As saved while the remote language-in-request setting is off: the entity has no language.
        SharedPreference.setString(context, "com.weather.forecast.weatherchannelHOURLY_WEATHER_DATA_BY_TIME",
                "{\"1700000000_Paris, France\":" + FORECAST + "}");

        WeatherEntity cached = ApplicationModules.getInstants().getHourlyWeatherData(context, 1700000000L, "Paris, France");
        assertNotNull(cached);
        assertEquals(51.5, cached.getHourly().getData().get(0).getTemperature(), 1e-9);
    }

    @Test
    public void clearingHourlyCacheDropsPastTimesAndKeepsFutureOnes() {
        // Trampoline runs the clearing job inline, and the finally block restores the schedulers
        // even when an assertion fails.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ApplicationModules modules = ApplicationModules.getInstants();
            // One day ahead of now, so it is still in the future when the clear runs, while
            // 1700000000 is already past.
            long future = WeatherFormatter.getCurrentTimeSeconds() + 86400;
            modules.saveHourlyWeatherData(context, 1700000000L, "Paris, France", WeatherFormatter.parseWeather(FORECAST));
            modules.saveHourlyWeatherData(context, future, "Paris, France", WeatherFormatter.parseWeather(FORECAST));

            modules.clearOldDataOfHourlyWeather(context);
            // Idled so that anything posted back to the main thread is handled before the lookups.
            shadowOf(Looper.getMainLooper()).idle();

            assertNull(modules.getHourlyWeatherData(context, 1700000000L, "Paris, France"));
            assertNotNull(modules.getHourlyWeatherData(context, future, "Paris, France"));
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
