/*
 * Checks a widget refresh of the current location's weather. The test saves Cairo as the current
 * address, grants location permissions and marks widget 7 as refreshing for CURRENT_ADDRESS. It
 * then enqueues a refresh through WidgetDataService.startService. The work item recorded by the
 * job scheduler shadow is run through onHandleWork on a separate thread. Once that thread ends,
 * the refreshing mark must be cleared and fresh weather with Cairo's zone must be stored.
 */
package com.weather.forecast.weatherchannel.service;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.widgets.WidgetStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow comes from LocationServiceTest, and the enqueued work is read back from
 * LocationServiceTest.work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.WorkRecordingJobScheduler.class)
public class WidgetDataServiceTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refreshesTheCurrentLocationsWeatherAndEndsTheSpinner() throws Exception {
        Address here = new Address();
        here.isCurrentAddress = true;
        here.setFormatted_address("Cairo");
        here.setGeometry(new Geometry(new Location(30.04, 31.24)));
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        // Both location permissions are granted so the current-location path can be taken.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shared list is cleared so that index 0 is the item enqueued by this test.
        LocationServiceTest.work.clear();
        // Marks widget 7 as waiting on CURRENT_ADDRESS. The final assertion expects the handled
        // work to clear this mark.
        WidgetStore.setAddressId(7, "CURRENT_ADDRESS");

        Intent intent = new Intent(app, WidgetDataService.class)
                .putExtra("com.weather.forecast.weatherchannel.WIDGET_REFRESH", "com.weather.forecast.weatherchannel.WIDGET_REFRESH")
                .putExtra("ADDRESS_ID", "CURRENT_ADDRESS");
        WidgetDataService.startService(app, intent);
        // A separately set-up instance handles the recorded work item directly.
        WidgetDataService service = Robolectric.setupService(WidgetDataService.class);
        // onHandleWork runs on its own thread while the test thread waits for that thread to end.
        Thread worker = new Thread(() -> service.onHandleWork(LocationServiceTest.work.get(0)));
        worker.start();
        StandInRule.await(() -> !worker.isAlive());
        assertFalse(WidgetStore.hasAddressId(7));
        // In the tz database, Etc/GMT-2 has inverted signs and means UTC+2, which is Cairo's
        // offset.
        assertEquals("Etc/GMT-2", ApplicationModules.getInstants().getWeatherData(app, "CURRENT_ADDRESS").getTimezone());
    }
}
