/*
 * Helpers shared by screen tests. They open the home screen for Hanoi and wait until its forecast
 * is cached, then click links, press back and read rows and text from the views that result. Each
 * UI action is followed by idling the main looper, so posted fragment transactions and view
 * updates have run before anything is read.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.app.Application;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandInRule;

final class DetailScreens {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Address hanoi() {
        Address hanoi = new Address();
        hanoi.setFormatted_address("Hanoi");
        hanoi.setGeometry(new Geometry(new Location(21.03, 105.85)));
        return hanoi;
    }

    /**
     * Hanoi is saved first so home has an address; the wait ends once its forecast is in the
     * cache, and idling lets the screen show it.
     */
    static MainActivity openHome() throws InterruptedException {
        Preference.saveAddress(app(), hanoi());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInRule.await(() -> forecast() != null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static WeatherEntity forecast() {
        // Uses the same id the app derives from the address, so this stays null until a fetch has
        // been stored.
        return ApplicationModules.getInstants().getWeatherData(app(), ApplicationModules.getAddressId(hanoi()));
    }

    static void setting(String key, boolean on) {
        // Stored as the strings "true" or "false", the form the settings screen writes.
        PreferenceHelper.saveStringSPR(key, String.valueOf(on), app());
    }

    static Fragment open(MainActivity activity, int link) {
        activity.findViewById(link).performClick();
        ShadowLooper.idleMainLooper();
        // Null when the click placed no fragment in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static boolean coversHome(Fragment screen) {
        // An opaque background and a clickable root keep home from showing through or receiving
        // touches behind the screen.
        return screen.getView().getBackground().getOpacity() == PixelFormat.OPAQUE && screen.getView().isClickable();
    }

    static void back(MainActivity activity) {
        // Sent through onKeyDown so the activity's own back handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    static int drawerLock(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    static View row(MainActivity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        // The row comes straight from the adapter, so the list does not need to be laid out.
        return view.getAdapter().getView(position, null, view);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String clock(long seconds, String zone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(seconds * 1000L));
    }

    static long celsius(double fahrenheit) {
        // Math.round rounds half up, so 86 gives exactly 30 and 33 gives 0.56, which rounds to 1.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }
}
