/*
 * Robolectric tests for the hourly screen that opens when a day row on the home page is tapped.
 * Each test opens home through the shared DetailScreens helpers and taps a day with tapDay. It
 * then checks the lvHour list. The first test expects a successful fetch to be cached, so the same
 * day still shows 24 rows after the rule's server is stopped. The second stops the server before
 * tapping and expects the spinner to end up GONE, the list to have no adapter and nothing to be
 * stored for that day.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInRule;

import static com.weather.forecast.weatherchannel.fragments.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HourlyAddressFragmentTest {
    @Rule
    public StandInRule relay = new StandInRule();

    /**
     * The day RecyclerView is measured and laid out in a fixed 1080x3000 box so
     * findViewHolderForAdapterPosition returns a bound holder to click. Idling the main looper
     * afterwards lets the fragment transaction commit before the container is checked for an
     * HourlyAddressFragment.
     */
    private ListView tapDay(MainActivity activity, int position) {
        RecyclerView days = activity.findViewById(R.id.rvDay);
        days.measure(0, 0);
        days.layout(0, 0, 1080, 3000);
        days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_day_of_week).performClick();
        ShadowLooper.idleMainLooper();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen instanceof HourlyAddressFragment && coversHome(screen));
        return activity.findViewById(R.id.lvHour);
    }

    @Test
    public void aDayIsFetchedFromTheRelayOnceThenReadFromTheCache() throws Exception {
        MainActivity activity = openHome();
        WeatherEntity weather = forecast();
        DataDay day = weather.getDaily().getData().get(2);

        ListView hours = tapDay(activity, 2);
        // The hours arrive asynchronously, so the test waits for an adapter before counting rows.
        StandInRule.await(() -> hours.getAdapter() != null);
        assertEquals(24, hours.getAdapter().getCount());
        // Row 3 must show the day's start time plus 3 * 3600 seconds, formatted in the forecast's
        // own timezone.
        assertEquals(clock(day.getTime() + 3 * 3600, weather.getTimezone(), "HH:mm"), text(row(activity, R.id.lvHour, 3), R.id.tvTimeHour));

        back(activity);
        // With the server stopped, the second visit can only get its rows from what the first
        // visit cached.
        relay.server.stop();
        ListView cached = tapDay(activity, 2);
        assertEquals(24, cached.getAdapter().getCount());
        // This is a fixed literal, so the cached row must show the same hour that the fetched row
        // showed above.
        assertEquals("03:00", text(row(activity, R.id.lvHour, 3), R.id.tvTimeHour));
    }

    @Test
    public void aFailedFetchStopsTheSpinnerAndCachesNothing() throws Exception {
        MainActivity activity = openHome();
        relay.server.stop();
        ListView hours = tapDay(activity, 1);
        View spinner = activity.findViewById(R.id.progressBar);
        StandInRule.await(() -> spinner.getVisibility() == View.GONE);
        assertNull(hours.getAdapter());
        long time = forecast().getDaily().getData().get(1).getTime();
        // The lookup uses the failed day's time and the "Hanoi" key. A null result shows that the
        // failed fetch stored nothing.
        assertNull(ApplicationModules.getInstants().getHourlyWeatherData(app(), time, "Hanoi"));
    }
}
