/*
 * Checks the daily notification job from start to finish. A current address is stored, and
 * NotificationHelper.enableDailyNotification must schedule exactly one request under
 * DailyNotificationJob.TAG. That request is run through the job library's platform proxy, and the
 * posted notification is compared with the cached forecast. Disabling must then leave no requests
 * for the tag.
 */
package com.weather.forecast.weatherchannel.jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.DataDay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationJobTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void postsTheDaysForecastOnceScheduled() throws Exception {
        // Stored as the current address with KEY_CURRENT_LOCATION on, so the notification is
        // expected to carry the title "Sydney".
        Address sydney = new Address();
        sydney.isCurrentAddress = true;
        sydney.setFormatted_address("Sydney");
        sydney.setGeometry(new Geometry(new Location(-33.87, 151.21)));
        PreferenceHelper.saveObjectSPR(sydney, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);

        NotificationHelper.enableDailyNotification(app);
        Set<JobRequest> scheduled = JobManager.instance().getAllJobRequestsForTag(DailyNotificationJob.TAG);
        assertEquals(1, scheduled.size());
        JobRequest request = scheduled.iterator().next();
        // The request is run directly through JobProxy.Common, bound to a PlatformJobService that
        // Robolectric sets up, so scheduler timing plays no part.
        Job.Result result = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), request.getJobId())
                .executeJobRequest(request, null);
        assertEquals(Job.Result.SUCCESS, result);

        // Today's entry is read from the "CURRENT_ADDRESS" cache that the job's run is expected to
        // have filled.
        DataDay today = ApplicationModules.getInstants().getWeatherData(app, "CURRENT_ADDRESS").getDaily().getData().get(0);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Sydney", shadowOf(posted).getContentTitle().toString());
        String text = shadowOf(posted).getContentText().toString();
        assertTrue(text, text.startsWith(WeatherFormatter.getSummaryText(today.getSummary(), app)));
        // The text must end with today's minimum turned into Celsius, rounded, plus "°C". For
        // example 50°F gives 10, shown as "10°C".
        assertTrue(text, text.endsWith(Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())) + "\u00B0C"));

        NotificationHelper.disableDailyNotification(app);
        assertTrue(JobManager.instance().getAllJobRequestsForTag(DailyNotificationJob.TAG).isEmpty());
    }
}
