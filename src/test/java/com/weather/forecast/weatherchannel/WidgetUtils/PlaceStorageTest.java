/*
 * Exercises place storage. Famous cities are imported from the "Famous_Cities" asset or from
 * semicolon-separated rows and searched by word start, ignoring case and accents. Geocoded places
 * are saved and reloaded by rounded coordinates. Storage runs on the Rx io scheduler, so each test
 * runs that work on the calling thread and then idles the main looper before reading results.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.Context;
import android.os.Looper;

import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.Location.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any test changes the default, so reset can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void runIoWorkInline() {
        // Trampoline runs io work inline on the test thread, so inserts and searches have finished
        // by the time the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        Locale.setDefault(locale);
    }

    private List<String> search(String query) {
        List<String> found = new ArrayList<>();
        ApplicationModules.getInstants().searchLocal(context, query, (key, list) -> {
            for (Address address : list) found.add(address.getFormatted_address());
        });
        // The search callback is delivered through the main looper, so idling it is what fills the
        // list before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    private static GeoPlace place(String lat, String lng, String name) {
        GeoPlace place = new GeoPlace();
        place.latitude = lat;
        place.longitude = lng;
        place.full_address_name = name;
        return place;
    }

    @Test
    public void importedFamousCitiesAreFoundFromWordStartInAnyCase() {
        PlaceStorage.insertFamousCities(context, WeatherFormatter.readAssetFile(context, "Famous_Cities"));
        shadowOf(Looper.getMainLooper()).idle();

        // The asset holds twelve usable rows, and all of them must be stored.
        assertEquals(12, ApplicationModules.getInstants().getFamousCities(context).size());
        List<String> found = search("MINH");
        assertEquals(1, found.size());
        assertEquals("Ho Chi Minh City, Vietnam", found.get(0));
        // "inh" only occurs inside a word, so a word-start match finds nothing.
        assertTrue(search("inh").isEmpty());
    }

    @Test
    public void famousCitySearchIgnoresAccentsAndNamesCityStatesOnce() {
        PlaceStorage.insertFamousCities(context, WeatherFormatter.readAssetFile(context, "Famous_Cities"));
        shadowOf(Looper.getMainLooper()).idle();

        // "zurich" must match the stored "Zürich", and Singapore is listed without a repeated
        // country part.
        assertEquals("[Zürich, Switzerland]", search("zurich").toString());
        assertEquals("[São Paulo, Brazil]", search("Sao p").toString());
        assertEquals("[Singapore]", search("singapore").toString());
    }

    @Test
    public void aFamousCityRowWithTooFewColumnsIsSkipped() {
        // The second row has only an index and a country, so it is dropped while the rows around
        // it still load, leaving two cities.
        PlaceStorage.insertFamousCities(context, "1;\"Vietnam\";\"Hanoi\";\"21.0285\";\"105.8542\"[dev]\n"
                + "2;\"France\"[dev]\n"
                + "3;\"Japan\";\"Tokyo\";\"35.6762\";\"139.6503\"[dev]\n");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ApplicationModules.getInstants().getFamousCities(context).size());
        assertEquals("[Tokyo, Japan]", search("tokyo").toString());
    }

    @Test
    public void geoPlaceIsFoundForRoundedCoordinatesAndFirstSaveWins() {
        PlaceStorage.savePlace(context, place("21.0285111", "105.8048169", "Ba Dinh, Hanoi"));
        // Both points agree with 21.02851, 105.80482 once rounded, so they share one key and the
        // second save does not replace the first.
        PlaceStorage.savePlace(context, place("21.028512", "105.804818", "Somewhere else"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ba Dinh, Hanoi", PlaceStorage.loadPlace(context, 21.02851, 105.80482).full_address_name);
        assertNull(PlaceStorage.loadPlace(context, 21.0286, 105.80482));
    }

    @Test
    public void geoPlaceKeyDoesNotDependOnLocaleDecimalSeparator() {
        // A German default writes decimals with a comma, yet the save must build the same key as
        // the later US-locale lookup.
        Locale.setDefault(Locale.GERMANY);
        PlaceStorage.savePlace(context, place("-33.8688", "151.2093", "Sydney"));
        shadowOf(Looper.getMainLooper()).idle();

        Locale.setDefault(Locale.US);
        assertEquals("Sydney", PlaceStorage.loadPlace(context, -33.8688, 151.2093).full_address_name);
    }
}
