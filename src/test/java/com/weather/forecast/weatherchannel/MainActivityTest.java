/*
 * Robolectric UI tests for the weather app: the first-run path from settings to the home page,
 * pull-to-refresh online and offline, the daily chart layout, one ViewPager page per saved
 * address, and the share, rate and location actions. launchWith seeds the launch preferences for a
 * current address in Hanoi plus any saved addresses, starts MainActivity and waits until page 0
 * shows weather. page finds a page's HomeFragment by position. Weather is cached as a JSON map in
 * SharedPreferences keyed by address name; ageCache and the chart test rewrite it directly.
 * Requests go through the StandInRule relay.
 */
package com.weather.forecast.weatherchannel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.activities.SettingActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.BackgroundResolver;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.fragments.HomeFragment;
import com.weather.forecast.weatherchannel.fragments.LocationFragment;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StandInRule relay = new StandInRule();
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Several HomeFragments can exist at once, so a match needs both the position and an attached
     * view; null means that page is not ready yet.
     */
    public static HomeFragment page(MainActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && ((HomeFragment) f).selectedPosition == position && f.getView() != null) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    /**
     * The fragment's view must already exist; callers get the page from page(), which checks this.
     */
    public static String text(HomeFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    public static MainActivity launchWith(Address... saved) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the preferences the app reads on launch: a remembered setup, use of the current
        // location, and the stored current address.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Address here = address("Hanoi,Vietnam", 21.0285, 105.8542);
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", context);
        // Each saved address adds a pager page after the current-location page, as the two-page
        // count in the London test shows.
        for (Address a : saved) Preference.saveAddress(context, a);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitWeather(activity, 0);
        return activity;
    }

    public static void awaitWeather(MainActivity activity, int position) throws Exception {
        // A page counts as loaded once its temperature-unit text is non-empty.
        StandInRule.await(() -> page(activity, position) != null && !text(page(activity, position), R.id.tvTypeTemperature).isEmpty());
    }

    public static Address address(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    @Test
    public void firstRunThenTheHomePageShowsTheIpLocationWeather() throws Exception {
        // First run: wait until the settings screen has stored a current address, press Done, then
        // build MainActivity from the intent Settings started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StandInRule.await(() -> ApplicationModules.getCurrentAddress(context) != null);
        settings.findViewById(R.id.tvDone).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        awaitWeather(activity, 0);
        HomeFragment home = page(activity, 0);
        assertEquals("Hanoi,Vietnam", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS");
        assertEquals("C", text(home, R.id.tvTypeTemperature));
        // The cached temperature is converted from Fahrenheit and rounded, and the displayed text
        // must equal that rounded value.
        assertEquals(Math.round(WeatherFormatter.fahrenheitToCelsius(weather.getCurrently().getTemperature())), Long.parseLong(text(home, R.id.tvTemperature)));
        RecyclerView hours = home.getView().findViewById(R.id.rvHour);
        RecyclerView days = home.getView().findViewById(R.id.rvDay);
        RecyclerView chart = home.getView().findViewById(R.id.rvChartDaily);
        assertEquals(weather.getHourly().getData().size(), hours.getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(), days.getAdapter().getItemCount());
        // The chart shows one item per daily entry, so its count matches the day list.
        assertEquals(days.getAdapter().getItemCount(), chart.getAdapter().getItemCount());
        // The background image must be the drawable chosen from the current weather icon.
        assertEquals(BackgroundResolver.drawableForWeather(weather.getCurrently().getIcon()),
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.iv_background)).getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
    }

    @Test
    public void pullToRefreshFetchesAgainAndOfflineKeepsTheCache() throws Exception {
        MainActivity activity = launchWith();
        HomeFragment home = page(activity, 0);
        // Setting updatedTime back 20 minutes makes the cache stale, so refresh fetches; the wait
        // ends once the stored time is newer than the aged one.
        long aged = ageCache();
        home.onRefresh();
        StandInRule.await(() -> ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS").getUpdatedTime() > aged);

        String shown = text(home, R.id.tvTemperature);
        // Age the cache again and remove the active network, so this refresh would fetch but
        // cannot.
        ageCache();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.onRefresh();
        // Runs the posted main-thread work so the toast and UI updates happen before the
        // assertions.
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // Offline, the shown temperature stays the cached value and the refresh spinner stops.
        assertEquals(shown, text(home, R.id.tvTemperature));
        assertTrue(!((android.support.v4.widget.SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void aDayAtZeroAboveColderDaysTopsTheChart() throws Exception {
        launchWith();
        // The cache is a JSON object whose CURRENT_ADDRESS entry is itself a JSON string of the
        // weather data, hence the second parse.
        JSONObject all = new JSONObject(SharedPreference.getString(context, "com.weather.forecast.weatherchannelWEATHER_DATA", "{}"));
        JSONObject cached = new JSONObject(all.getString("CURRENT_ADDRESS"));
        org.json.JSONArray days = cached.getJSONObject("daily").getJSONArray("data");
        for (int i = 0; i < days.length(); i++) {
            // Day 0 gets a high of 32 and every other day 23, all with a low of 14, so day 0 is
            // the warmest.
            days.getJSONObject(i).put("temperatureMax", i == 0 ? 32 : 23).put("temperatureMin", 14);
        }
        // A current updatedTime makes the relaunch treat the edited cache as fresh instead of
        // refetching over it.
        all.put("CURRENT_ADDRESS", cached.put("updatedTime", System.currentTimeMillis()).toString());
        SharedPreference.setString(context, "com.weather.forecast.weatherchannelWEATHER_DATA", all.toString());

        // The second launch reads the edited cache, so the chart is built from the modified days.
        RecyclerView chart = page(launchWith(), 0).getView().findViewById(R.id.rvChartDaily);
        // Binds item 0 by hand so its view exists without laying out the RecyclerView.
        RecyclerView.ViewHolder warmest = chart.getAdapter().createViewHolder(chart, 0);
        chart.getAdapter().bindViewHolder(warmest, 0);
        TextView highest = warmest.itemView.findViewById(R.id.tv_temp_max);
        // The high of 32 is shown as 0 in Celsius, since (32 − 32) × 5/9 = 0.
        assertEquals("0ᵒ", highest.getText().toString());
        // The warmest day's maximum sits at the top of the chart, with no top margin.
        assertEquals(0, ((android.view.ViewGroup.MarginLayoutParams) highest.getLayoutParams()).topMargin);
    }

    /**
     * Rewrites the CURRENT_ADDRESS entry with updatedTime 20 × 60 × 1000 = 1,200,000 ms in the
     * past and returns that time for the callers' wait.
     */
    long ageCache() throws Exception {
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS");
        cached.setUpdatedTime(System.currentTimeMillis() - 20 * 60 * 1000L);
        JSONObject all = new JSONObject(SharedPreference.getString(context, "com.weather.forecast.weatherchannelWEATHER_DATA", "{}"));
        all.put("CURRENT_ADDRESS", new com.google.gson.Gson().toJson(cached));
        SharedPreference.setString(context, "com.weather.forecast.weatherchannelWEATHER_DATA", all.toString());
        return cached.getUpdatedTime();
    }

    @Test
    public void eachSavedAddressIsAPageThatLoadsWhenSelected() throws Exception {
        MainActivity activity = launchWith(address("London", 51.5074, -0.1278));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Selecting page 1 makes it load weather for the saved London address.
        pager.setCurrentItem(1);
        awaitWeather(activity, 1);
        assertEquals("London", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Weather for a saved address is cached under its formatted name.
        assertTrue(ApplicationModules.getInstants().getWeatherData(context, "London") != null);
    }

    @Test
    public void shareRateAndTheLocationRowAct() throws Exception {
        MainActivity activity = launchWith();
        HomeFragment home = page(activity, 0);
        home.getView().findViewById(R.id.iv_share_home).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser whose EXTRA_INTENT carries the ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        home.getView().findViewById(R.id.iv_rate_home).performClick();
        // The rate intent may be started from the application or from the activity, so both are
        // checked.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (rate == null) rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().contains(context.getPackageName()));
        // The location row replaces the container content with LocationFragment, and the drawer
        // lock mode must no longer be 0, the unlocked mode.
        home.getView().findViewById(R.id.ll_click_location).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LocationFragment);
        assertNotEquals(0, ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .getDrawerLockMode(android.view.Gravity.START));
    }
}
