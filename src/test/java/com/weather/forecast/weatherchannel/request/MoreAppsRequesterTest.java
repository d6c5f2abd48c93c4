/*
 * Checks that MoreAppsRequester fetches the more-apps list from the server StandInRule runs,
 * passes the result to its callback, and saves the same string under KEY_MORE_APPS.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;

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
public class MoreAppsRequesterTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fetchesAndSavesTheList() throws Exception {
        List<String> results = new ArrayList<>();
        // The fetch completes off the test thread, so the method reference collects the callback
        // value and await polls until it arrives.
        new MoreAppsRequester(context, results::add).fetchMoreApps();
        StandInRule.await(() -> !results.isEmpty());
        assertEquals("Weather Forecast Apps", results.get(0));
        // The stored value must equal the value delivered to the callback.
        assertEquals(results.get(0), com.utility.SharedPreference.getString(context, "KEY_MORE_APPS", ""));
    }
}
