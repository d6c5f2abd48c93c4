/*
 * Checks the ongoing weather notification from start to stop. The test saves a current address
 * called Hanoi, turns the ongoing notification on and seeds stale weather. It then starts
 * OngoingNotificationService and reads the foreground notification's RemoteViews. The service's
 * first render uses the seeded data. A fetch must then replace it, and a refresh intent must
 * trigger a second fetch. Turning the preference off and cancelling must stop the service and
 * remove the notification.
 */
package com.weather.forecast.weatherchannel.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.Currently;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationServiceTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a cached weather record of 50°F with the summary "Stale" and updatedTime 1. Every
     * real fetch should change the text, and its updatedTime should be above 1, so the test can
     * tell that a fetch has happened.
     */
    private void seedStaleWeather() {
        SharedPreference.setString(app, "com.weather.forecast.weatherchannelWEATHER_DATA",
                "{\"CURRENT_ADDRESS\":\"{\\\"currently\\\":{\\\"temperature\\\":50,\\\"summary\\\":\\\"Stale\\\",\\\"icon\\\":\\\"cloudy\\\"},\\\"updatedTime\\\":1}\"}");
    }

    /**
     * Inflates the content RemoteViews of the latest foreground notification. It builds a fresh
     * View on each call, so later calls show whatever the service last posted.
     */
    private View shown(OngoingNotificationService service) {
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFirstAddressRefreshesAndGoesAway() throws Exception {
        Address hanoi = new Address();
        hanoi.isCurrentAddress = true;
        hanoi.setFormatted_address("Hanoi");
        hanoi.setGeometry(new Geometry(new Location(21.03, 105.85)));
        PreferenceHelper.saveObjectSPR(hanoi, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, app);
        seedStaleWeather();

        // The helper should queue a start of the service. buildService hands that queued intent to
        // create() and to a first startCommand with startId 1.
        NotificationHelper.showOngoingNotification(app);
        ServiceController<OngoingNotificationService> controller = Robolectric
                .buildService(OngoingNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        OngoingNotificationService service = controller.get();
        // The first render comes from the seeded cache: (50 − 32) × 5 / 9 = 10, shown as "10°C
        // (Stale)".
        assertEquals("10\u00B0C (Stale)", text(shown(service), R.id.tv_temperature));
        StandInRule.await(() -> !text(shown(service), R.id.tv_temperature).contains("Stale"));

        // Expected values come from the weather the service stored, because the values of a live
        // fetch are not fixed.
        Currently now = ApplicationModules.getInstants().getWeatherData(app, "CURRENT_ADDRESS").getCurrently();
        int celsius = (int) Math.round(WeatherFormatter.fahrenheitToCelsius(now.getTemperature()));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View view = shown(service);
        assertEquals(celsius + "\u00B0C (" + WeatherFormatter.getSummaryText(now.getSummary(), app) + ")", text(view, R.id.tv_temperature));
        assertEquals("Hanoi", text(view, R.id.tv_address_name));
        assertTrue(text(view, R.id.tv_time_system).matches("\\d\\d:\\d\\d"));
        // The small icon's drawable name is "f" plus the degrees when the temperature is zero or
        // above, and "ft" plus the absolute value below zero. For example, 22 gives f22 and -3
        // gives ft3.
        assertEquals(app.getResources().getIdentifier((celsius < 0 ? "ft" : "f") + Math.abs(celsius), "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());

        // Restores the stale record so that the refresh cannot pass on the earlier fetch's data.
        seedStaleWeather();
        Intent refresh = new Intent(app, OngoingNotificationService.class).setAction("REFRESH_ONGOING_NOTIFICATION");
        // With FLAG_NO_CREATE, getService returns null when no matching PendingIntent exists.
        // send() therefore only works if the service already created one for this action and
        // request code.
        PendingIntent.getService(app, PendingIntent.FLAG_UPDATE_CURRENT, refresh, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        // The intent started by send() is delivered to the same service instance as startId 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // An updatedTime above 1 shows that a new fetch overwrote the reseeded record; it is not
        // just the earlier one still being displayed.
        StandInRule.await(() -> ApplicationModules.getInstants().getWeatherData(app, "CURRENT_ADDRESS").getUpdatedTime() > 1
                && !text(shown(service), R.id.tv_temperature).contains("Stale"));

        // The preference is switched off before the cancel.
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", false, app);
        NotificationHelper.cancelOngoingNotification(app);
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1122));
    }
}
