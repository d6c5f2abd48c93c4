/*
 * Hosts the main weather screen: a ViewPager with one HomeFragment per saved address, a navigation
 * drawer, and fragments stacked over the pager in a container. reloadPages reads the address list
 * and rebuilds the adapter. Pages are created lazily and recorded in the pages array, which
 * selectPage, refreshView and the back-stack listener read, each skipping pages not yet created. A
 * launch or new intent may jump to a widget's location or open widget settings. While fragments
 * are on the back stack, back presses pop them first. Once the stack empties, the drawer is
 * re-enabled and the current page is refreshed.
 */
package com.weather.forecast.weatherchannel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.activities.BaseActivity;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.AutoStartHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.FragmentNavigator;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.fragments.DailyListFragment;
import com.weather.forecast.weatherchannel.fragments.HomeFragment;
import com.weather.forecast.weatherchannel.fragments.HourlyAddressFragment;
import com.weather.forecast.weatherchannel.fragments.HourlyDayFragment;
import com.weather.forecast.weatherchannel.fragments.LocationFragment;
import com.weather.forecast.weatherchannel.fragments.NavigationDrawerFragment;
import com.weather.forecast.weatherchannel.models.Event;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.news.WeatherNewsHelper;
import com.weather.forecast.weatherchannel.radar.RadarActivity;
import com.weather.forecast.weatherchannel.request.MoreAppsRequester;
import com.weather.forecast.weatherchannel.weather.listener.WeatherUpdateListener;
import com.weather.forecast.weatherchannel.widget_guide.AppWidgetSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, WeatherUpdateListener {
    public static final String OPEN_WIDGET_SETTINGS = "OPEN_WIDGET_SETTINGS";
    /**
     * Set to the most recently created activity in onCreate; getInstance returns null until then.
     */
    private static MainActivity instance;
    FrameLayout mProgressLoading;
    ImageView ivDarkBackground;
    AppCompatImageView ivWarningAutoStartManager;
    /**
     * Starts true and is cleared by refreshView(true); it also decides whether each page's rate
     * icon is visible.
     */
    public boolean isLoading = true;
    public boolean openSettingsRequested;
    /**
     * Passed to AutoStartHelper so the warning icon and drawer entry are re-evaluated right after
     * the auto-start settings screen is launched.
     */
    public AutoStartHelper.AutoStartListener autoStartDialogListener = this::checkAutoStartManager;
    public HourlyDayFragment hourlyDayFragment;
    public DailyListFragment dailyListFragment;
    public HourlyAddressFragment hourlyAddressFragment;
    private Unbinder unbinder;
    private NavigationDrawerFragment drawerFragment;
    private WeatherUpdateListener homeListener;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ImageView ivBackground;
    private View weatherActions;
    /**
     * Replaced as a whole by reloadPages; index i here matches pager position i and pages[i].
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * Sized to the address count by reloadPages. An entry stays null until the adapter creates
     * that page, and a recreated page overwrites it.
     */
    private HomeFragment[] pages = new HomeFragment[0];

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.view_pager);
        ivBackground = findViewById(R.id.iv_background);
        weatherActions = findViewById(R.id.iv_radar_toolbar);
        weatherActions.setOnClickListener(v -> openRadar());
        // The drawer fragment comes from the layout, so it exists after setContentView and is
        // configured before any page is loaded.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setupDrawer(R.id.navigation_drawer, drawerLayout, toolbar);
        drawerFragment.setCallback(this);
        drawerFragment.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
        drawerFragment.loadBannerAd(getString(R.string.banner_id_main));
        new MoreAppsRequester(this, null).fetchMoreApps();
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        // Each swipe refreshes the newly selected page through selectPage.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        updateDarkBackground();
        // Registered here and unregistered in onDestroy; the subscriber runs on the main thread.
        EventBus.getDefault().register(this);
        // Addresses must be loaded before handleIntent runs, so that a widget's location can be
        // matched to a page index.
        reloadPages(0);
        checkAutoStartManager();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only the presence of this extra matters, not its value.
        if (intent.hasExtra(OPEN_WIDGET_SETTINGS)) {
            startActivity(new Intent(this, AppWidgetSettingActivity.class));
        }
        if (intent.getBooleanExtra("KEY_HAS_WIDGET", false)) {
            for (int i = 0; i < addresses.size(); i++) {
                // A page matches if the widget's location key equals either the address id or the
                // formatted address; String.valueOf turns a null address text into "null". The
                // loop does not stop at the first match, so with several matches the last one is
                // shown. Jumping to a different page triggers selectPage through the page
                // listener.
                if (ApplicationModules.getAddressId(addresses.get(i)).equals(intent.getStringExtra("KEY_LOCATION_WIDGET"))
                        || String.valueOf(addresses.get(i).getFormatted_address()).equals(intent.getStringExtra("KEY_LOCATION_WIDGET"))) {
                    viewPager.setCurrentItem(i, false);
                }
            }
        }
    }

    public void reloadPages(int position) {
        addresses = ApplicationModules.getAddressList(this);
        pages = new HomeFragment[addresses.size()];
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Tells the new page whether it is the pager's current item at creation time, and
                // records it so later code can reach it by position.
                pages[i] = HomeFragment.newInstance(addresses.get(i), i == viewPager.getCurrentItem());
                pages[i].selectedPosition = i;
                return pages[i];
            }

            @Override
            public int getCount() {
                return addresses.size();
            }
        });
        // Clamps the requested position into range. Position 5 with 3 addresses gives min(5, 2) =
        // 2; with no addresses it gives min(5, max(-1, 0)) = 0.
        viewPager.setCurrentItem(Math.min(position, Math.max(addresses.size() - 1, 0)), false);
        // Posted so it runs after the pager has created its pages, because selectPage returns
        // early for a page without a view.
        viewPager.post(() -> selectPage(viewPager.getCurrentItem()));
    }

    private void selectPage(int position) {
        // Skips positions past the array and pages that are not yet created or have no view, so a
        // call made too early does nothing.
        if (position >= pages.length || pages[position] == null || pages[position].getView() == null) {
            return;
        }
        Address address = addresses.get(position);
        pages[position].setAddress(address, true);
        pages[position].updateAdVisibility();
        // An address with no geometry ends the loading state at once through refreshView(true).
        if (address.getGeometry() == null) {
            refreshView(true);
        }
    }

    private void onBackStackChanged() {
        // Runs only once every stacked fragment is gone. It undoes the drawer lock set by
        // openMyLocation, makes the toolbar the action bar again, and refreshes the visible page.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            setSupportActionBar(toolbar);
            selectPage(viewPager.getCurrentItem());
        }
    }

    public View getLockHomeTextView() {
        return findViewById(R.id.tv_lock_home);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void changeBackground(int drawableRes) {
        ivBackground.setImageResource(drawableRes);
    }

    public void setWeatherActionsVisible(boolean visible) {
        weatherActions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    public void refreshView(boolean loaded) {
        // Passing true hides the progress view and the splash, and false shows them. Every created
        // page then shows its rate icon only while loading.
        isLoading = !loaded;
        mProgressLoading.setVisibility(loaded ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_splash).setVisibility(loaded ? View.GONE : View.VISIBLE);
        for (HomeFragment page : pages) {
            if (page != null) {
                page.setRateIconVisible(isLoading);
            }
        }
    }

    public void openMyLocation() {
        // Locks the drawer closed while the location screen is open; onBackStackChanged unlocks it
        // when the stack empties.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        onNavigationDrawerItemSelected(0);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // The fragment's simple class name serves as both its tag and its back-stack entry name.
        FragmentNavigator.addFragment(fragment, addToBackStack, fragment.getClass().getSimpleName(),
                getSupportFragmentManager(), R.id.fragment_container);
    }

    public void openRadar() {
        Intent intent = new Intent(this, RadarActivity.class);
        // Adds the address name only when the current index is valid, so with no addresses the
        // radar opens without one.
        if (viewPager.getCurrentItem() < addresses.size()) {
            intent.putExtra("ADDRESS_NAME", addresses.get(viewPager.getCurrentItem()).getFormatted_address());
        }
        startActivity(intent);
    }

    public void setHomeListener(WeatherUpdateListener listener) {
        homeListener = listener;
    }

    public void checkAutoStartManager() {
        // The warning appears only when the device has an auto-start settings screen and at least
        // one background feature is enabled: ongoing notification, lock screen, daily notification
        // or weather news. Otherwise it is hidden.
        if (AutoStartHelper.hasAutoStartManager(this) && (WeatherFormatter.isOngoingNotificationEnabled(this)
                || PreferenceHelper.isLockScreenEnable(this) || WeatherFormatter.isDailyNotificationEnabled(this)
                || WeatherNewsHelper.isEnabled(this))) {
            ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            drawerFragment.showAutoStartManager();
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            drawerFragment.hideAutoStartManagerIfNeeded();
        }
    }

    public void showDialogAutoStartManager() {
        AutoStartHelper.openAutoStartSettings(this, autoStartDialogListener);
    }

    public void fakeClick() {
    }

    public void updateWeatherNews(boolean fromSettings) {
        WeatherNewsHelper.start(this);
        // Checked again because enabling news can make the auto-start warning apply.
        checkAutoStartManager();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Clears every stacked fragment first, so selecting an item never stacks screens;
        // positions other than 0 only clear the stack.
        FragmentNavigator.clearBackStack(getSupportFragmentManager());
        if (position == 0) {
            showFragment(new LocationFragment(), true);
        }
    }

    @Override
    public void onLockScreenUpdated(boolean isLockScreenOn, String source) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only DARK_BACKGROUND_ENABLE is acted on; the overlay visibility is then read again from
        // preferences.
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        }
    }

    private void updateDarkBackground() {
        ivDarkBackground.setVisibility(SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1102 is the request code that WeatherFormatter.requestLockScreenPermission uses. The
        // overlay permission is read directly rather than taken from resultCode.
        if (requestCode == 1102) {
            boolean granted = RuntimePermissions.checkOverlayPermission(this);
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", granted, this);
            if (granted) {
                BaseApplication.registerScreenReceiver(this);
            }
            // homeListener must have been set through setHomeListener before this result arrives.
            homeListener.onLockScreenUpdated(granted, "LOCK_SETTINGS");
            checkAutoStartManager();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with BaseApplication.deactivate in onPause.
        BaseApplication.activate();
    }

    @Override
    protected void onPause() {
        BaseApplication.deactivate();
        super.onPause();
    }

    @Override
    protected synchronized void finishActivity() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters and unbinds before super.onDestroy, matching the register and bind done in
        // onCreate.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroy();
    }
}
