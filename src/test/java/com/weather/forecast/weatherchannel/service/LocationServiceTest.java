/*
 * Checks the path from a location fix to a saved current address. LocationService gets a fix,
 * queues one work Intent, and FetchAddressIntentService handles it. The result is a broadcast, a
 * CURRENT_ADDRESS_CHANGED event and a current address marked as current. The address comes from
 * the Geocoder when TableGeocoder returns a result, and from the server StandInRule runs when it
 * returns none. Shadows record the queued work and control the geocoder, and locate() runs the
 * whole chain and returns the formatted address.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.WorkRecordingJobScheduler.class)
public class LocationServiceTest {
    /**
     * Static because the JobScheduler shadow instance is created by Robolectric; setUp clears it
     * so locate() can expect exactly one item.
     */
    static final List<Intent> work = new ArrayList<>();
    /**
     * Read by TableGeocoder to choose between one fixed US address and an empty list.
     */
    static boolean geocoderFinds;
    @Rule
    public StandInRule relay = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, since events may be posted from another thread while await reads the
     * list from the test thread.
     */
    private final List<Event> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Shadows a hidden framework class by name; it saves each work item's Intent and then calls
     * the normal enqueue, so scheduling behaves as usual.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Implements(Geocoder.class)
    public static class TableGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            if (!geocoderFinds) return Collections.emptyList();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Market St, San Francisco, CA");
            address.setCountryCode("US");
            return Collections.singletonList(address);
        }
    }

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        work.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private String locate(double lat, double lng) throws Exception {
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        // Clears broadcasts sent while the service started, so get(0) below is the one caused by
        // this fix.
        shadowOf(app).clearBroadcastIntents();
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // One fix must queue exactly one work item; its Intent is then handled directly and
        // synchronously by the intent service.
        service.onLocationChanged(fix);
        assertEquals(1, work.size());
        Robolectric.setupService(FetchAddressIntentService.class).onHandleWork(work.get(0));
        // Waits for the event, the broadcast and the saved address, because the server path
        // finishes off the test thread.
        StandInRule.await(() -> !events.isEmpty() && !shadowOf(app).getBroadcastIntents().isEmpty()
                && ApplicationModules.getCurrentAddress(app) != null);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.weather.forecast.weatherchannelBROADCAST_LOCATION_SERVICE_ACTION", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("DETECT_LOCATION", true));
        assertEquals(Event.CURRENT_ADDRESS_CHANGED, events.get(0));
        assertTrue(ApplicationModules.getCurrentAddress(app).isCurrentAddress);
        return ApplicationModules.getCurrentAddress(app).getFormatted_address();
    }

    @Test
    @Config(shadows = TableGeocoder.class)
    public void aFixBecomesTheAddressTheGeocoderFinds() throws Exception {
        geocoderFinds = true;
        // With the geocoder returning a result, its address line and country code become the
        // current address.
        assertEquals("1 Market St, San Francisco, CA", locate(37.79, -122.4));
        assertEquals("US", ApplicationModules.getCurrentAddress(app).getCountry_code());
    }

    @Test
    @Config(shadows = TableGeocoder.class)
    public void theRelayAnswersWhenTheGeocoderFindsNothing() throws Exception {
        geocoderFinds = false;
        // With an empty geocoder result, the address comes from the server instead.
        assertEquals("New South Wales, Australia", locate(-33.9, 151.1));
    }
}
