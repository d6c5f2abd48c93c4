package com.weather.forecast.weatherchannel.fragments;

import android.widget.ListView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyListFragmentTest {
    @Rule
    public StandInRule relay = new StandInRule();

    @Test
    public void moreDaysListsTheForecastDays() throws Exception {
        Address hanoi = new Address();
        hanoi.setFormatted_address("Hanoi");
        hanoi.setGeometry(new Geometry(new Location(21.03, 105.85)));
        Preference.saveAddress(RuntimeEnvironment.getApplication(), hanoi);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StandInRule.await(() -> activity.findViewById(R.id.llMoreDay) != null && ((TextView) activity.findViewById(R.id.tv_detail_currently)) != null);
        Thread.sleep(3000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.llMoreDay).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lvDay);
        System.out.println("LIST " + list + " " + (list == null ? -1 : list.getAdapter().getCount()));
    }
}
