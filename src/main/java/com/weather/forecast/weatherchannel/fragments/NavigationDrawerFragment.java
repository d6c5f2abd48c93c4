/*
 * Builds and runs the app's navigation drawer: menu rows close the drawer and hand off to the host
 * MainActivity or to helper classes, while toggle switches save settings to preferences and turn
 * notifications, the lock screen, weather news and the dark widget background on or off. The
 * drawer views are held in static fields that setupDrawer fills and that closeDrawer,
 * selectPosition and the location row then use. In onCreate the host is cast to MainActivity and
 * the broadcast receiver and event bus are registered. onCreateView then binds the views and
 * initViews sets their first states before it attaches the listeners, and onResume re-reads the
 * toggles from preferences each time the fragment resumes. The language row finds a country code
 * from the SIM or network, then from a cached or fetched IP lookup, falling back to "US". It then
 * shows a picker, saves the chosen code and relaunches the app after a short notice.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.MPL.DriftRacerMPLTournament.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.AppConfig;
import com.weather.forecast.weatherchannel.BaseApplication;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.AutoStartHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationChecker;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.ShareHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.ads.AdHelper;
import com.weather.forecast.weatherchannel.helper.ConsentHelper;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Event;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Settings;
import com.weather.forecast.weatherchannel.request.UrlFetcher;
import com.weather.forecast.weatherchannel.news.WeatherNewsHelper;
import com.weather.forecast.weatherchannel.weather.listener.WeatherUpdateListener;
import com.weather.forecast.weatherchannel.widget_guide.AppWidgetsGuideActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationDrawerFragment extends BaseFragment implements
        View.OnClickListener, WeatherUpdateListener {

    /**
     * Static, so it is shared by every instance and set only by setupDrawer; the location row in
     * onClick uses it directly, so setupDrawer must have run before that row is clicked.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private static ActionBarDrawerToggle drawerToggle;
    private LinearLayout llRate;
    /**
     * Drawer item index passed to the host through selectPosition; it starts at 1, the value the
     * home row uses, and is saved and restored through the instance state bundle.
     */
    private int selectedPosition = 1;
    /**
     * Stays true until enableToggleHandling runs one second after initViews; until then the
     * ongoing-notification listener returns at once, so checked changes made during setup neither
     * show nor cancel that notification.
     */
    private boolean ignoreToggles = true;
    private ToggleButton tgLockScreen, tgDailyNotification, tgOngoingNotification, tgDailyWeatherNews, tgDarkBackground;
    private NotificationChecker notificationChecker;
    /**
     * Read from the default SharedPreferences in onCreate, then set and saved the first time the
     * drawer opens.
     */
    private boolean learnedDrawer;
    /**
     * Counts failed banner loads in the current chain and stays between 0 and 2; a successful
     * load, or a failure after the second retry, puts it back to 0.
     */
    private int adRetryCount = 0;
    private RelativeLayout rlGetFullVersion, rlLockScreen;
    private ViewGroup llBannerBottomMenu;
    private com.google.android.gms.ads.doubleclick.PublisherAdView adView;
    /**
     * Raised around programmatic setChecked calls on the lock-screen toggle; that toggle's
     * listener is the only one that checks it, and it clears the flag and returns, so each raise
     * skips at most one change.
     */
    private boolean updatingToggles = false;
    /**
     * Width in pixels supplied by setScreenWidth; loadBannerAd converts it to dp and loads no
     * banner below 320 dp.
     */
    private float screenWidth = 0;
    private MainActivity mainActivity;
    private String lockSource;
    /**
     * Told about lock-screen changes the user makes with the toggle; the lock listener calls it
     * directly, so setCallback must be called before that toggle can be used.
     */
    private WeatherUpdateListener callback;
    /**
     * The host activity cast in onAttach and cleared in onDetach, which is why selectPosition
     * checks it for null.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Created by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    private View rootView;
    /**
     * The ButterKnife-bound fields are filled only by the bind call in onCreateView and are null
     * before it; updateShareLocationVisibility and showAutoStartManager check for that.
     */
    @BindView(R.id.tg_share_location_data)
    ToggleButton tgShareLocationData;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    @BindView(R.id.rl_share_location_data)
    RelativeLayout rlShareLocationData;
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is raised before updating the lock-screen toggle so its listener treats
            // this as a programmatic change; it is cleared again afterwards, so the next real
            // change of that toggle is handled even when this one changed nothing.
            updatingToggles = true;
            // Here the lock-screen state is read as a string and parsed, while onResume reads the same
            // key with getBooleanSPR; both paths must agree on how the value is stored.
            tgLockScreen.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            updatingToggles = false;
            tgDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    /**
     * Must be called before loadBannerAd for the 320 dp width check to reflect the real screen.
     */
    public void setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setCallback(WeatherUpdateListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        // Re-reading every toggle here brings back changes made away from this screen, such as on
        // a permission or settings screen. The daily notification is read as a string and the
        // other two keys as booleans, matching how their listeners save them. Since only the
        // lock-screen listener checks updatingToggles, a changed daily-notification or
        // dark-background state here re-runs those listeners, which save the same value back.
        super.onResume();
        updatingToggles = true;
        tgDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        tgOngoingNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", getActivity()));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        tgDailyWeatherNews.setChecked(WeatherNewsHelper.isEnabled(getContext()));
        tgDarkBackground.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        // Cleared again here because the lock listener only consumes the flag when the checked
        // state actually changed.
        updatingToggles = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so initViews and the toggle listeners can rely on it.
        notificationChecker = new NotificationChecker(getContext());
        learnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Restores the drawer position saved in onSaveInstanceState; without saved state it stays at 1.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // The host must be MainActivity; any other activity makes this cast throw a
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy, so the receiver and the event bus subscription
        // share the same lifetime.
        mainActivity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.weatherchannel.weather.unlock"));
        // Needed for the fragment to receive onOptionsItemSelected, which passes the toolbar home
        // button to drawerToggle.
        setHasOptionsMenu(true);
        // Registering needs at least one @Subscribe method, here onMessageEvent; events can arrive
        // before onCreateView has run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same mainActivity object that the receiver was registered on in
        // onCreate.
        mainActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife sets the bound fields back to null, while the toggles found with
        // findViewById keep pointing at the old views.
        unbinder.unbind();
    }

    /**
     * Runs on the main thread. Because the fragment registers in onCreate, an event can arrive
     * before the views exist, hence the null check. The new checked state equals the stored state,
     * so the news toggle's listener does nothing; for example, news enabled elsewhere makes
     * setChecked(true) and the listener sees isEnabled already true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            if (tgDailyWeatherNews != null) {
                tgDailyWeatherNews.setChecked(WeatherNewsHelper.isEnabled(getContext()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binding must come before initViews, which uses the bound rows.
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        initViews();
        // Hands this fragment to the activity through setHomeListener.
        mainActivity.setHomeListener(this);
        return rootView;
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // Any failure looking up the package info is ignored, so the label keeps the text from the
        // layout.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception ex) {
        }

        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVerssion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWeatherWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguages = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        // Both rows start hidden: updateShareLocationVisibility may show the share-location row
        // just below, and showAutoStartManager shows the auto-start row.
        rlAutoStartManager.setVisibility(View.GONE);
        rlShareLocationData.setVisibility(View.GONE);
        rlGetFullVersion = (RelativeLayout) rootView.findViewById(R.id.rl_get_full_version);
        rlLockScreen = (RelativeLayout) rootView.findViewById(R.id.rl_lock_screen);
        llBannerBottomMenu = (ViewGroup) rootView.findViewById(R.id.ll_banner_bottom_menu);
        tgLockScreen = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        tgDailyNotification = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        tgOngoingNotification = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        tgDailyWeatherNews = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        tgDarkBackground = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);

        // The radar row is hidden on versions before Lollipop (API 21).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        // Every row routes to onClick, which picks the action by view id.
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVerssion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llLanguages.setOnClickListener(this);
        TypeToken<Settings> tt = new TypeToken<Settings>() {
        };
        tt.getType();

        // Checked status Daily notification
        if (notificationChecker.areNotificationsEnabled()) {
            // With system notifications off, the daily toggle cannot be tapped at all; its
            // listener shows a toast for the same case.
            tgDailyNotification.setClickable(true);
            tgOngoingNotification.setChecked(true);
        } else {
            tgDailyNotification.setClickable(false);
            tgOngoingNotification.setChecked(false);
        }
        // These initial states are set before any listener is attached below, so none of them
        // saves a preference or schedules anything.
        tgDailyNotification.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
        tgOngoingNotification.setChecked(WeatherFormatter.isOngoingNotificationEnabled(getActivity()));
        // Checked status lock screen
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        tgShareLocationData.setChecked(PreferenceHelper.isShareLocationData(getContext()));
        updateShareLocationVisibility();
        // Not guarded by any flag: every checked change saves the choice and updates the consent
        // state through ConsentHelper.
        tgShareLocationData.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceHelper.setShareLocationData(getContext(), isChecked);
            ConsentHelper.updateElnezoConsent(getActivity());
        });
        // Set up events
        tgLockScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingToggles) {
                updatingToggles = false;
                return;
            }

            // Turning on needs the overlay permission. With it, the choice is saved, the callback
            // gets the source "LOCK_SETTINGS", and a toast is shown while the screen receiver is
            // registered. Without it, the flag is raised and the permission is requested, and the
            // stored value stays false. Trace: tap on without permission, the flag goes up and the
            // permission screen opens; on return onResume sets the toggle from the stored false,
            // this listener uses up the flag, and nothing is saved.
            if (isChecked) {
                if (RuntimePermissions.checkOverlayPermission(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    callback.onLockScreenUpdated(true, "LOCK_SETTINGS");
                    showLockScreenEnabled();
                } else {
                    updatingToggles = true;
                    WeatherFormatter.requestLockScreenPermission(getActivity());
                }
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                callback.onLockScreenUpdated(false, "LOCK_SETTINGS");
            }
            ((MainActivity) getContext()).checkAutoStartManager();
        });

        // Only acts when system notifications are enabled. The value is stored as the strings
        // "true" or "false", matching the string reads in onResume and in the unlock receiver.
        tgDailyNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    NotificationHelper.enableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationHelper.disableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                }
                ((MainActivity) getContext()).checkAutoStartManager();
            } else
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        });

        // Ignores changes during the first second after initViews; after that it saves the boolean
        // and shows or cancels the ongoing notification.
        tgOngoingNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ignoreToggles) return;
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, getActivity());
                    NotificationHelper.showOngoingNotification(getContext());
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", false, getActivity());
                    NotificationHelper.cancelOngoingNotification(getContext());
                }
                ((MainActivity) getContext()).checkAutoStartManager();
            } else
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        });

        // Each branch compares against the stored state, so a setChecked that matches the store
        // does nothing. Turning on enables news and asks the activity to refresh it. Turning off
        // disables news at once when the activity's openSettingsRequested flag is set, and clears
        // that flag. Otherwise it asks for confirmation first.
        tgDailyWeatherNews.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsHelper.isEnabled(getContext())) {
                    WeatherNewsHelper.setEnabled(getContext(), true);
                    ((MainActivity) getContext()).updateWeatherNews(false);
                }
            } else {
                if (WeatherNewsHelper.isEnabled(getContext())) {
                    if (((MainActivity) getContext()).openSettingsRequested) {
                        WeatherNewsHelper.setEnabled(getContext(), false);
                        // Re-enters this listener with false, but news is already disabled by
                        // then, so nothing more happens.
                        tgDailyWeatherNews.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    } else {
                        showTurnOffWeatherNewsDialog();
                    }
                }
            }
        });
        // Both branches post the same event, so subscribers have to read
        // KEY_DARK_BACKGROUND_ENABLE to learn the new state; the widgets are redrawn either way.
        tgDarkBackground.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            } else {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }
            WeatherFormatter.updateWidgets(getContext());
        });
        updateFullVersionVisibility();
        // The Handler is created on the main thread, since initViews runs from onCreateView, so
        // enableToggleHandling runs there after 1000 ms.
        new Handler().postDelayed(this::enableToggleHandling, 1000);
    }

    private void enableToggleHandling() {
        ignoreToggles = false;
    }

    /**
     * The row is shown only when a current address is stored and its country code is one
     * WeatherFormatter supports; the null check covers calls made before binding or after
     * unbinding.
     */
    public void updateShareLocationVisibility() {
        if (rlShareLocationData != null) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
            if (currentAddress != null && WeatherFormatter.isShareLocationSupported(currentAddress.getCountry_code())) {
                rlShareLocationData.setVisibility(View.VISIBLE);
            } else {
                rlShareLocationData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads nothing unless ads are enabled, the network is connected and the screen is at least
     * 320 dp wide. On failure the banner is hidden and removed, and the load is retried with two
     * fallback unit ids in turn. Trace: the first id fails and the count goes from 0 to 1, so
     * retry_1 loads; that fails and the count goes to 2, so retry_2 loads; when that fails too, 2
     * is not below 2 and the count resets to 0 with no further attempt.
     */
    public void loadBannerAd(final String adsId) {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            DebugLog.loge("width: " + UtilsLib.convertPixelsToDp(getContext(), screenWidth));
            if (UtilsLib.convertPixelsToDp(getContext(), screenWidth) < 320) {
                return;
            }
            adView = AdHelper.createBannerAd(getContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + adRetryCount + "\n---");
                    if (adRetryCount < 2) {
                        if (adView != null)
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        adRetryCount = adRetryCount + 1;
                        if (adRetryCount == 1) {
                            loadBannerAd(NavigationDrawerFragment.this.getString(R.string.banner_id_main_retry_1));
                        } else if (adRetryCount == 2) {
                            loadBannerAd(NavigationDrawerFragment.this.getString(R.string.banner_id_main_retry_2));
                        }
                    } else adRetryCount = 0;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Resetting on success gives any later failure chain its two retries again.
                    adRetryCount = 0;
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Adds the new banner to the bottom container of the drawer.
            AdHelper.showBannerIn(llBannerBottomMenu, adView);
        }
    }

    public void updateFullVersionVisibility() {
        // Hides the lock-screen row when AppConfig.lockScreenHidden is set.
        if (AppConfig.lockScreenHidden) {
            rlLockScreen.setVisibility(View.GONE);
            RelativeLayout rlGetFullVersion = this.rlGetFullVersion;
        }
        if (AppConfig.fullVersion) {
            RelativeLayout rlGetFullVersion = this.rlGetFullVersion;
        }
    }

    /**
     * The flag is inverted: true hides the rate row and false shows it. The null check covers
     * calls made before initViews has found the row.
     */
    public void setRateVisibility(boolean rate) {
        if (llRate != null) {
            if (rate) {
                llRate.setVisibility(View.GONE);
            } else {
                llRate.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLockScreenEnabled() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        // Registers the screen receiver through BaseApplication right after the lock screen is
        // turned on.
        BaseApplication.registerScreenReceiver(getContext());
    }

    public void showTurnOffWeatherNewsDialog() {
        // Puts the toggle back on while the user decides; the listener sees news still enabled and
        // does nothing. "Turn off" is the negative button and disables news, while "keep" only
        // closes the dialog.
        tgDailyWeatherNews.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, action) -> {
                    WeatherNewsHelper.setEnabled(getContext(), false);
                    tgDailyWeatherNews.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    public void showAutoStartManager() {
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The auto-start row stays visible while any of the four background features (ongoing
     * notification, lock screen, daily notification, weather news) is on, and is hidden only when
     * all of them are off.
     */
    public void hideAutoStartManagerIfNeeded() {
        if (WeatherFormatter.isOngoingNotificationEnabled(getContext()) || PreferenceHelper.isLockScreenEnable(getContext())
                || WeatherFormatter.isDailyNotificationEnabled(getContext()) || WeatherNewsHelper.isEnabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.GONE);
        }
    }

    private void showUnitSettingsDialog() {
        // Removes any fragment already tagged "dialog" so only one is shown. The transaction is
        // committed by show(transaction, tag), 500 ms after onClick has closed the drawer.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog.newInstance().show(transaction, "dialog");
            }
        }, 500);
    }


    /**
     * Builds the picker list as "Auto" first, English second, the suggested language third (only
     * when it is among the supported codes and is not English), and then every other language
     * sorted by its own native name. Codes like "xx-YY" become a locale with a region. Example:
     * with codes en, fr, de and "de" suggested, the list is Auto, English, the German name, then
     * the French name.
     */
    private void showLanguageDialog(String isoCountry) {
        String[] languageCodes = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> languagesSupport = new ArrayList<>();
        String currentLanguageSelected = getContext().getString(R.string.lbl_auto);
        String suggestedLanguage = WeatherFormatter.getSuggestedLanguage(getContext(), isoCountry);
        boolean hasSuggested = false;
        for (String code : languageCodes) {
            Locale locale;
            String[] localeStr = code.split("-");
            if (localeStr.length > 1) {
                locale = new Locale(localeStr[0], localeStr[1]);
            } else {
                locale = new Locale(code);
            }
            // The stored language code is compared without regard to case, and English and the
            // suggested language are checked too before they are skipped below; an unknown or
            // "auto" setting leaves the "Auto" label, so position 0 is selected.
            if (code.equalsIgnoreCase(ApiKeyProvider.getLanguage(getContext()))) {
                currentLanguageSelected = locale.getDisplayName(locale);
            }
            if (code.equalsIgnoreCase("en")) continue;
            if (code.equalsIgnoreCase(suggestedLanguage)) {
                hasSuggested = true;
                continue;
            }
            languagesSupport.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
        }
        Collections.sort(languagesSupport);
        if (!suggestedLanguage.equalsIgnoreCase("en") && hasSuggested) {
            languagesSupport.add(0, WeatherFormatter.capitalize(new Locale(suggestedLanguage).getDisplayName(new Locale(suggestedLanguage))));
        }
        languagesSupport.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languagesSupport.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        // This local copy hides the field of the same name, so choosing a language never changes
        // the drawer position.
        int selectedPosition = 0;
        for (int i = 0; i < languagesSupport.size(); i++) {
            // The list entries are capitalized but the stored name is not, which is why the match
            // ignores case.
            if (languagesSupport.get(i).equalsIgnoreCase(currentLanguageSelected)) {
                selectedPosition = i;
                break;
            }
        }
        ApiKeyProvider.getLanguage(getContext());
        // Kept so that pressing Done without changing the choice does nothing.
        int initSelectedPosition = selectedPosition;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languagesSupport)
                .itemsCallbackSingleChoice(selectedPosition, (dialog, itemView, which, text) -> allowSelection(dialog, itemView, which, text))
                .positiveText(R.string.Done)
                .onPositive((dialog, action) -> {
                    if (dialog.getSelectedIndex() == initSelectedPosition) return;
                    // Index 0 is always the "Auto" entry added last at the front of the list.
                    if (dialog.getSelectedIndex() == 0) {
                        // auto
                        ApiKeyProvider.setLanguage(getContext(), "auto");
                        showRestartDialog();
                        return;
                    }
                    // Turns the chosen name back into a code by comparing it with each supported
                    // locale's native display name; the first match is saved and the restart
                    // notice is shown.
                    String selectedLanguageName = languagesSupport.get(dialog.getSelectedIndex());
                    for (String code : languageCodes) {
                        Locale locale;
                        String[] localeStr = code.split("-");
                        if (localeStr.length > 1) {
                            locale = new Locale(localeStr[0], localeStr[1]);
                        } else {
                            locale = new Locale(code);
                        }
                        if (selectedLanguageName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                            ApiKeyProvider.setLanguage(getContext(), code);
                            showRestartDialog();
                            return;
                        }
                    }

                }).show();
    }

    /**
     * The notice cannot be dismissed by the user; restartApp closes it after 3000 ms.
     */
    private void showRestartDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }

    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        // Re-posts the ongoing notification when its toggle is on and redraws the widgets before
        // the relaunch.
        if (tgOngoingNotification.isChecked()) {
            NotificationHelper.showOngoingNotification(getContext());
        }
        WeatherFormatter.updateWidgets(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity starts fresh
        // with the new language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    @SuppressLint("CheckResult")
    void chooseLanguage() {
        // concat subscribes to the SIM source first, and first("US") stops after the first
        // non-empty code, so the IP lookup only runs when the SIM source gives nothing usable. The
        // work runs on the io scheduler and the dialog opens on the main thread. Example: SIM "gb"
        // opens the picker for "gb", while no SIM, no cache and a failed lookup give "US".
        Observable
                .concat(countryBySimObservable(), countryByIpObservable())
                .filter(country -> !TextUtils.isEmpty(country))
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(country -> {
                    showLanguageDialog(country);
                }, throwable -> {
                    // An error in either source still opens the picker, using "US".
                    showLanguageDialog("US");

                });
    }

    public Observable<String> countryByIpObservable() {
        // A cached code under KEY_COUNTRY_CODE_BY_IP is emitted as stored, without being
        // lowercased. Otherwise the code is fetched over the network, cached when non-empty and
        // emitted in lowercase. A null response throws inside the try, so it ends the same way as
        // a failed fetch.
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                String country = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
                if (!country.isEmpty()) {
                    emitter.onNext(country);
                    emitter.onComplete();
                    return;
                }
            } catch (Exception ex) {
                // The empty string is dropped by the filter in chooseLanguage, so this has the
                // same effect as emitting nothing.
                emitter.onNext("");
                emitter.onComplete();
                return;
            }
            try {
                UrlFetcher urlFetcher = new UrlFetcher();
                String country = urlFetcher.fetchUrl("http://gsp1.apple.com/pep/gcc");
                if (country != null && !country.isEmpty()) {
                    SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", country);
                }
                emitter.onNext(country.toLowerCase());
            } catch (Exception ex) {
                // lookup failed: complete without a value
            }
            emitter.onComplete();
        });
    }

    private Observable<String> countryBySimObservable() {
        // Uses the SIM country code when it has exactly two letters. Otherwise, on non-CDMA phones
        // only, it uses the serving network's code under the same rule. If neither applies it
        // completes with nothing, and an error emits "" for the filter to drop.
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                TelephonyManager manager =
                        (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

                String simCountryIso = manager.getSimCountryIso();
                // SIM card country code
                if (simCountryIso != null && simCountryIso.length() == 2) {
                    emitter.onNext(simCountryIso.toLowerCase(Locale.US));
                } else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountryIso = manager.getNetworkCountryIso();
                    if (networkCountryIso != null && networkCountryIso.length() == 2) {
                        // Country code of the network currently serving the device
                        emitter.onNext(networkCountryIso.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception ex) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    /**
     * Always accepting means any tap in the list becomes the selection.
     */
    private static boolean allowSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        return true;
    }

    private void closeDrawer() {
        // Does nothing until setupDrawer has set the static layout.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View view) {
        // Most rows close the drawer first. Home selects position 1, and the navigation row does
        // nothing. The auto-start help icon shows its dialog without closing the drawer.
        switch (view.getId()) {
            case R.id.llHome:
                selectPosition(1, true);
                closeDrawer();
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.llNavigation:
                break;
            case R.id.llLocation:
                closeDrawer();
                // The drawer is locked closed so it cannot be swiped open while position 0 is
                // shown, until its lock mode is changed again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectPosition(0, true);
                break;
            case R.id.llRate:
                closeDrawer();
                ShareHelper.rateApp(getContext());
                break;
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(getActivity());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openMoreApps(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // Radar opens only when the context really is a MainActivity.
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ShareHelper.openFullVersion(getContext());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                ShareHelper.reportProblem(getContext());
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                chooseLanguage();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }

    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Fills the static fields that closeDrawer, selectPosition and onClick depend on.
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The toggle can outlive this fragment's attachment, and getActivity is only
                // usable while isAdded is true.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // Only the first open saves the learned flag; later opens just redraw the options
                // menu.
                if (!learnedDrawer) {
                    learnedDrawer = true;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sharedPref.edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncing after a layout pass makes the toolbar icon match the drawer's real state, and
        // with the slide animation off the icon does not morph while the drawer is dragged.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerSlideAnimationEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Turns a host that does not implement the interface into an exception with a clear
            // message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is static and set only by setupDrawer, which must run before the first menu
        // item arrives.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position and closes the drawer only when asked to, then tells the host if it is
     * still attached; for example, the home row passes 1 and the location row passes 0.
     */
    public void selectPosition(int position, boolean close) {
        selectedPosition = position;
        if (drawerLayout != null && close) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(selectedPosition);
        }
    }

    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        // Opens the auto-start settings with the listener the activity provides.
        AutoStartHelper.openAutoStartSettings(getContext(), ((MainActivity) getContext()).autoStartDialogListener);
    }

    @Override
    public void onLockScreenUpdated(boolean isLockScreenOn, String source) {
        // Raising the flag stops the lock listener from saving the value or calling back into the
        // callback again; the flag is cleared right after, in case the checked state did not
        // change.
        updatingToggles = true;
        tgLockScreen.setChecked(isLockScreenOn);
        updatingToggles = false;
        lockSource = source;
    }

    /**
     * Implemented by the host activity; it receives the drawer position, 1 for home and 0 for
     * location as onClick uses them.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
