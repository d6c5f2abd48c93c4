/*
 * Checks that the weather-news toggle survives an application restart, and that it schedules a job
 * under WeatherNewsHelper.JOB_TAG only after the wtnews_5h9h preference is set. The test listens
 * on the default EventBus only around the first setEnabled call, to count the events posted. It
 * then calls Application.onCreate again to act as a restart, and counts pending job requests
 * through JobManager after each step.
 */
package com.weather.forecast.weatherchannel.news;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.models.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherNewsHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Event> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    /**
     * Counts every pending request with the helper's tag, so the assertions can expect exact
     * numbers (zero or one) instead of just checking that something is there.
     */
    private int scheduledJobs() {
        return JobManager.instance().getAllJobRequestsForTag(WeatherNewsHelper.JOB_TAG).size();
    }

    @Test
    public void theToggleSurvivesARestartAndSchedulesOnlyWhenRemoteConfigAllows() {
        // The subscription covers only this setEnabled call, so the single expected event comes
        // from it and from nothing else.
        EventBus.getDefault().register(this);
        WeatherNewsHelper.setEnabled(app, true);
        EventBus.getDefault().unregister(this);
        assertEquals(1, events.size());
        assertEquals(0, scheduledJobs());

        SharedPreference.setLong(app, "wtnews_5h9h", 1L);
        // A second onCreate reads the enabled flag back from storage, and with the preference now
        // set it must leave exactly one job scheduled.
        app.onCreate();
        assertTrue(WeatherNewsHelper.isEnabled(app));
        assertEquals(1, scheduledJobs());

        // Disabling and restarting must remove the job again, leaving no request with the tag.
        WeatherNewsHelper.setEnabled(app, false);
        app.onCreate();
        assertFalse(WeatherNewsHelper.isEnabled(app));
        assertEquals(0, scheduledJobs());
    }
}
