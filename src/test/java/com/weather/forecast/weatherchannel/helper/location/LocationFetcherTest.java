/*
 * Checks that LocationFetcher, asked for a location under Robolectric, ends up with the IP-based
 * address. The callback collects each result, adding null for an error, and the test waits for the
 * first one. That result must be Hanoi with the expected longitude. It must also be stored as the
 * current address, and the fetcher must have stopped locating.
 */
package com.weather.forecast.weatherchannel.helper.location;

import android.content.Context;

import com.weather.forecast.weatherchannel.database.ApplicationModules;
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
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fallsBackToTheIpLocation() throws Exception {
        List<Address> results = new ArrayList<>();
        LocationFetcher fetcher = new LocationFetcher(context, new AddressCallback() {
            @Override
            public void onAddressResolved(Address address) {
                results.add(address);
            }

            @Override
            public void onAddressError(String errorMessage) {
                // Adding null ends the wait on an error as well. The getFormatted_address call
                // below then fails with a NullPointerException.
                results.add(null);
            }
        });
        fetcher.requestLocation(context);
        StandInRule.await(() -> !results.isEmpty());
        assertEquals("Hanoi,Vietnam", results.get(0).getFormatted_address());
        // The tolerance of 1e-9 means the longitude must match the value served almost exactly.
        assertEquals(105.8542, results.get(0).getGeometry().getLocation().getLng(), 1e-9);
        assertEquals("Hanoi,Vietnam", ApplicationModules.getCurrentAddress(context).getFormatted_address());
        assertFalse(fetcher.isLocating());
    }
}
