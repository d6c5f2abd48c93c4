/*
 * Checks that AddressResolver turns coordinates into a place through the server that StandInRule
 * runs. The resolved name reaches the listener, the address is saved as the current one, and the
 * GeoPlace is stored under the same coordinates. When the server is stopped, the listener instead
 * receives an error message. Each callback appends one string to results, and the tests poll with
 * StandInRule.await because the request finishes off the test thread.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;

import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.WidgetUtils.PlaceStorage;
import com.weather.forecast.weatherchannel.helper.location.LocationCallbacks;
import com.weather.forecast.weatherchannel.models.GeoPlace;
import com.weather.forecast.weatherchannel.models.Location.Address;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressResolverTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Both listener methods write to the same list, so results.get(0) tells success and failure
     * apart by the "error " prefix.
     */
    private final AddressResolver resolver = new AddressResolver(context, new LocationCallbacks.LocationListener() {
        @Override
        public void onPlaceResolved(GeoPlace geoPlace) {
            results.add(geoPlace.full_address_name);
        }

        @Override
        public void onAddressError(String errorMessage) {
            results.add("error " + errorMessage);
        }
    });

    @Test
    public void savesTheCurrentAddressAndThePlace() throws Exception {
        resolver.requestAddress(context, 51.45, -0.2);
        // Waits for both the callback and the stored place, since the assertions read both and
        // neither is assumed to finish before the other.
        StandInRule.await(() -> !results.isEmpty() && PlaceStorage.loadPlace(context, 51.45, -0.2) != null);
        assertEquals("England, United Kingdom", results.get(0));
        Address current = ApplicationModules.getCurrentAddress(context);
        assertEquals("England, United Kingdom", current.getFormatted_address());
        assertEquals("GB", current.getCountry_code());
        // Compares the longitude with a tolerance of 1e-9, because it is a double that has passed
        // through storage.
        assertEquals(-0.2, current.getGeometry().getLocation().getLng(), 1e-9);
        GeoPlace place = PlaceStorage.loadPlace(context, 51.45, -0.2);
        assertEquals("GB", place.country_code);
    }

    @Test
    public void relayDownEndsInAnError() throws Exception {
        // With the server stopped, the request fails and the listener reports "Network Error".
        relay.server.stop();
        resolver.requestAddress(context, 51.45, -0.2);
        StandInRule.await(() -> !results.isEmpty());
        assertEquals("error Network Error", results.get(0));
    }
}
