/*
 * Shows the weather for one saved address as a page of the main activity, or an ad page in its
 * place when the address is flagged as an ad view. The host creates it with newInstance and then
 * calls setAddress, which shows cached data from ApplicationModules, calls fetchWeather, or both.
 * fetchWeather reuses data under fifteen minutes old or starts a WeatherRequester call, whose
 * onSuccess or onError callback comes back to this fragment. Every display path ends in
 * showWeather, which fills the fields that the unit-refresh overrides, click handlers and detail
 * dialogs read later. Values arrive in Fahrenheit, miles per hour and inches and are converted
 * only for display, according to the saved unit preferences.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.lockscreen.ChartAdapter;
import com.weather.forecast.weatherchannel.lockscreen.DailyAdapter;
import com.weather.forecast.weatherchannel.lockscreen.HourlyAdapter;
import com.weather.forecast.weatherchannel.custom.ChartBarData;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.database.Preference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.request.WeatherRequester;
import com.weather.forecast.weatherchannel.WidgetUtils.BackgroundResolver;
import com.weather.forecast.weatherchannel.WidgetUtils.ShareHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.ads.AdHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.ads.LayoutAnimationUtils;
import com.weather.forecast.weatherchannel.weather.ForecastType;
import com.weather.forecast.weatherchannel.weather.listeners.DayItemClickListener;
import com.weather.forecast.weatherchannel.weather.listeners.WeatherActionHandler;
import com.weather.forecast.weatherchannel.weather.listeners.WeatherResponseListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The fragment is its own listener for pull-to-refresh, view clicks, request results and day-item
 * clicks, so one instance both issues weather requests and consumes their responses.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        WeatherResponseListener, WeatherActionHandler, DayItemClickListener {

    /**
     * Inflated in onCreateView; bindViews finds every child view through it, so it must be set
     * before bindViews runs.
     */
    private View rootView;
    //Layout
    private ScrollView weatherScroll;
    private ScrollView adsScroll;
    private LinearLayout locationClickLayout;
    private LinearLayout weatherLayout;
    /**
     * Shown in place of weatherLayout on an ad page. setAddress, updateAdVisibility and bindViews
     * always switch the two layouts together, one visible and the other gone.
     */
    private RelativeLayout adsLayout;
    /**
     * Link to the current-conditions dialog. It is visible only while the summary, wind or rain
     * text is cut off on screen.
     */
    private LinearLayout detailCurrentlyLayout;
    /**
     * Link to the full detail dialog. It is made visible only when one of the eleven detail values
     * is cut off on screen.
     */
    private LinearLayout detailWeatherLayout;
    //Ads view
    private LinearLayout nativeAdsLayout;
    private LinearLayout nativeHomeLayout;
    private LinearLayout adViewBottomLayout;
    private LinearLayout nativeAdViewBottom;
    private LinearLayout adsTwoLayout;
    private LinearLayout nativeAdView;
    //TextView
    private TextView detailCurrentlyText;
    private TextView weatherDetailText;
    private TextView dateText;   // Date
    private TextView hourText;  // Time
    private TextView hourTypeText; // Type Time (AM|PM)
    private TextView temperatureText;
    private TextView unitText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView rainProbabilityText;

    private TextView windText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView feelsLikeText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private ImageView shareIcon;
    private ImageView rateIcon;

    //ImageView
    private ImageView weatherIconHome;
    private ImageView precipTypeIcon;
    private ImageView moonPhaseIcon;
    //RecyclerView
    private RecyclerView chartRecycler;
    private RecyclerView dailyRecycler;
    private RecyclerView hourlyRecycler;
    //Adapters
    private HourlyAdapter hourlyAdapter;
    /**
     * Rebuilt on every setupDailyList call rather than updated in place.
     */
    private DailyAdapter dailyAdapter;

    /**
     * Created on the first click on either detail link and then reused for later dialogs.
     */
    private WeatherDetailDialogs detailDialogs;

    /**
     * Holds an empty Address until onCreateView reads the "Address" argument; setAddress may
     * replace it later.
     */
    private Address address = new Address();
    /**
     * Created in onCreateView with this fragment as its listener. Its isRequesting flag keeps
     * fetchWeather from starting a second request while one is in flight.
     */
    private WeatherRequester weatherLoader;
    /**
     * Starts as the device zone ID and is replaced by the entity's zone in showWeather. It is then
     * passed to date formatting, the daily adapter, detail screens and dialogs.
     */
    private String timezone = TimeZone.getDefault().getID();
    /**
     * Starts as an empty object, so the refresh overrides and onClick can read it before any
     * weather has been shown; showWeather replaces it.
     */
    private Currently currently = new Currently();
    /**
     * Daily entry at index 0 of the last shown entity; it supplies today's min and max
     * temperatures.
     */
    private DataDay today = new DataDay();

    /**
     * Replaced by the entity's hourly list in showWeather. While it is empty, onClick opens
     * neither the hourly nor the daily screen.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Stays null until showWeather first runs. fetchWeather and onError treat null as "nothing
     * shown yet" and only then push cached data onto the screen.
     */
    private WeatherEntity weatherEntity;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Kept so that showWeather can remove the listener it added on the previous call before adding
     * a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Copied from the activity's isLoading flag in onCreateView and updated by setRateIconVisible.
     * bindViews applies it to the rate icon, and true hides the icon.
     */
    private boolean flagFromMain = false;
    /**
     * Offset from UTC in milliseconds, used for every displayed time. For example, an offset
     * string of "5.5" becomes 5.5 × 3,600,000 = 19,800,000.
     */
    private int timeOffset = 0;
    /**
     * When true, showWeather also saves each displayed entity to shared preferences under
     * KEY_ADD_DATABASE_WEATHER.
     */
    private boolean loadRequested;
    /**
     * This page's index in the host. updateAdVisibility starts the ad loading animation only when
     * it matches the activity's current page index.
     */
    public int selectedPosition = 0;

    /**
     * Puts the address and the load flag into the arguments. onCreateView reads only "Address"
     * back; the loadRequested field is set through setAddress instead.
     */
    public static HomeFragment newInstance(Address address, boolean loadRequested) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", loadRequested);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the host's loading flag, reads the address argument, binds views, sets the lock-home
     * label and creates the requester. setAddress uses the bound views, so this must have run
     * first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        try {
            // Any exception here, such as a host that is not a MainActivity, is ignored and leaves
            // flagFromMain false.
            MainActivity mainActivity = (MainActivity) getContext();
            if (mainActivity != null) {
                flagFromMain = mainActivity.isLoading;
            }
        } catch (Exception ignored) {
        }


        // The address is read before bindViews, so its ad-page check sees this page's address.
        address = (Address) getArguments().getSerializable("Address");
        // bindViews ends by applying flagFromMain to the rate icon, so the flag is read before
        // this call.
        bindViews();
        //Check lock home page layout
        if (Preference.getAddressList(getContext()) != null
                && (Preference.getAddressList(getContext()).size() > 3)) {
            // More than three saved addresses hide the lock-home label; three or fewer, or a null
            // list, show it. This uses the mainActivity field from BaseFragment, not the local
            // from the try block.
            mainActivity.getLockHomeTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockHomeTextView().setVisibility(View.VISIBLE);
        }

        // Registers this fragment as the listener, so request results arrive in onSuccess and
        // onError.
        weatherLoader = new WeatherRequester(this);

        return rootView;
    }

    /**
     * Switches the page to a new address. A null address is ignored and leaves the previous
     * address and flag in place. Otherwise it updates the title and lock label, then shows either
     * the ad layout or cached and fresh weather.
     */
    public void setAddress(Address address, boolean loadRequested) {
        if (address == null) {
            return;
        }
        this.address = address;
        this.loadRequested = loadRequested;
        // Read before the name below is filled in; only the ad flag decides which layout is used.
        boolean isAdsView = this.address.isAdView();
        assert mainActivity != null;
        //Check lock home page layout
        if (Preference.getAddressList(getContext()) != null
                && (Preference.getAddressList(getContext()).size() > 3)) {
            mainActivity.getLockHomeTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockHomeTextView().setVisibility(View.VISIBLE);
        }

        // A current-location address with no name is given the localized "current location" label.
        // That label also becomes the toolbar title and the name stored on the entity in
        // onSuccess.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getContext().getString(R.string.txt_current_location));
        }
        mainActivity.setToolbarTitle(this.address.getFormatted_address());

        // intercept view ads
        if (isAdsView) {
            // An ad page only swaps layouts, hides the weather actions and resets the background
            // here; updateAdVisibility is what loads the ads.
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            mainActivity.changeBackground(WeatherFormatter.defaultBackground);
            mainActivity.setWeatherActionsVisible(false);
        } else {
            mainActivity.setWeatherActionsVisible(true);
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            if (this.address != null && this.address.getGeometry() != null) {
                // The cache is keyed by ApplicationModules.getAddressId, the same key onSuccess
                // saves under.
                WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
                //Has data showing ==> updateUI
                if (weatherEntity != null) {
                    long currentTime = System.currentTimeMillis();
                    long updatedTime = weatherEntity.getUpdatedTime();
                    //Update data older than 30 minutes
                    if (currentTime - updatedTime > 1800000L) {
                        // Data more than 30 minutes old is also past fetchWeather's 15-minute
                        // window, so fetchWeather goes to the network, or shows a toast when
                        // offline. The cached data is still shown right after.
                        fetchWeather();
                    }
                    showWeather(weatherEntity);
                } else {
                    // With nothing cached, the page stays empty until fetchWeather's request
                    // returns to onSuccess or onError.
                    fetchWeather();
                }
            }
        }
    }

    /**
     * On an ad page, fills the native and banner containers and scrolls to the top. On a weather
     * page, fills the bottom banner and starts the native-ad loading animation only for the page
     * the activity currently shows.
     */
    public void updateAdVisibility() {
        if (this.address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            //Show ads
            AdHelper.showBannerIn(nativeHomeLayout, ForecastType.NATIVE_PAGE);
            AdHelper.showBannerIn(adsTwoLayout, ForecastType.BANNER);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            AdHelper.showBannerIn(adViewBottomLayout, ForecastType.BANNER);
            //Start Animation loading ads
            if (getContext() instanceof MainActivity && this.selectedPosition == ((MainActivity) getContext()).getCurrentPageIndex()) {
                LayoutAnimationUtils.startLoadingAnimation(getContext(), nativeAdsLayout);
            }
        }
    }

    /**
     * The flag is inverted: true hides the rate icon. Before bindViews has found rateIcon, the
     * call does nothing, and the flag is not stored either.
     */
    public void setRateIconVisible(boolean isShow) {
        if (rateIcon != null) {
            flagFromMain = isShow;
            if (isShow) {
                rateIcon.setVisibility(View.GONE);
            } else {
                rateIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs only for an address with a location. It serves data from the database when that data is
     * under 15 minutes old and was taken within 5 km of the address. Otherwise it requests fresh
     * data when online, or stops the spinner and shows a toast when offline. Any exception in this
     * path is swallowed.
     */
    private void fetchWeather() {
        if (address != null && address.getGeometry() != null) {
            if (address.getGeometry().getLocation() != null) {
                double longitude = address.getGeometry().getLocation().getLng();
                double latitude = address.getGeometry().getLocation().getLat();

                DebugLog.loge(String.format("\nlatitude, longitude: %s,%s", latitude, longitude));

                try {
                    // Re-read here even when the caller has just read it, so that pull-to-refresh
                    // can also be served from the database.
                    WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
                    //Data updated in last 15 minutes ago => load from database
                    if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 900000L
                            && !isLocationChanged(weatherEntity, address.getGeometry())) {
                        DebugLog.loge("\nUse data in DB - Data updated: "
                                + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        // Cached data is pushed to the screen only when nothing is shown yet. A
                        // refresh on a page already showing data just stops the spinner.
                        if (this.weatherEntity == null) {
                            showWeather(weatherEntity);
                        }
                        swipeRefresh.setRefreshing(false);
                        mainActivity.refreshView(true);
                    } else {
                        //Fetch data if have network
                        if (UtilsLib.isNetworkConnect(getContext())) {
                            // While a request is in flight, repeated refreshes neither open
                            // another loading dialog nor send a second request. The spinner is
                            // then stopped by that request's onSuccess or onError.
                            if (!weatherLoader.isRequesting()) {
                                WeatherFormatter.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                                weatherLoader.getWeatherData(getContext(), latitude, longitude, 0);
                            }
                        } else {
                            // Offline: the spinner stops and a toast appears, while whatever is
                            // already displayed stays on screen.
                            swipeRefresh.setRefreshing(false);
                            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                            mainActivity.refreshView(true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Compares the coordinates stored on the entity with the address's coordinates.
     * Location.distanceTo returns metres, so "changed" means more than 5 km apart; a 0.05°
     * latitude move, about 5.6 km, counts. Coordinate strings that cannot be parsed give false, so
     * the cache is treated as the same place.
     */
    private boolean isLocationChanged(WeatherEntity weatherEntity, Geometry addressGeometry) {
        boolean isChanged = false;
        try {
            Location currentLocation = new Location("");
            currentLocation.setLatitude(Double.parseDouble(weatherEntity.getLatitude()));
            currentLocation.setLongitude(Double.parseDouble(weatherEntity.getLongitude()));
            Location targetLocation = new Location("");
            targetLocation.setLatitude(addressGeometry.getLocation().getLat());
            targetLocation.setLongitude(addressGeometry.getLocation().getLng());
            //Update when new location change over than 5km
            if (currentLocation.distanceTo(targetLocation) > 5000.0F) {
                isChanged = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isChanged;
    }

    /**
     * The spinner shown here is stopped by fetchWeather on the cache and offline paths, or by
     * onSuccess and onError after a request.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity.refreshView(true);
    }

    /**
     * Bind views function
     */
    public void bindViews() {
        //Get LinearLayout
        locationClickLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        locationClickLayout.setOnClickListener(view -> onLocationClick(view));
        nativeAdsLayout = (LinearLayout) rootView.findViewById(R.id.ll_advanced_native_ads);
        nativeHomeLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdView = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdViewBottom = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        detailCurrentlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        // Resets to the weather page with both detail links hidden. The ad check at the end of
        // this method and showWeather's truncation checks may change that afterwards.
        weatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.GONE);
        //Load Swipe layout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Pulling down calls onRefresh, which goes through fetchWeather, so a recent cache can
        // answer instead of the network.
        swipeRefresh.setOnRefreshListener(this); // refresh from network
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;
        //Get TextView
        detailCurrentlyText = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        unitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);

        rateIcon = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);

        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        feelsLikeText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        //Get ImageView
        weatherIconHome = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseIcon = (ImageView) rootView.findViewById(R.id.iv_moon_phases);

        //Get RecyclerView
        dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        chartRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);

        TextView nextHourText = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView nextDayText = (TextView) rootView.findViewById(R.id.llMoreDay);
        // These ad containers inside the weather layout start hidden.
        nativeAdView.setVisibility(View.GONE);
        nativeAdViewBottom.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);
        //Set listener
        nextHourText.setOnClickListener(this);
        nextDayText.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);

        // Both detail links open dialogs through onClick, using the current fields and timeOffset.
        detailCurrentlyText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        // add listener smooth refresh
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> updateRefreshEnabled());
        //OnClickListener
        shareIcon.setOnClickListener(view -> onShareClick(view));
        rateIcon.setOnClickListener(view -> onRateClick(view));

        //intercept ads layout
        if (address != null && address.isAdView()) {
            // Only swaps the layouts for an ad page; the ads themselves are loaded by
            // updateAdVisibility.
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        }

        // Applies the flag that onCreateView read before any views existed.
        setRateIconVisible(flagFromMain);
    }

    /**
     * Hands the location row click to the activity.
     */
    private void onLocationClick(View view) {
        mainActivity.openMyLocation();
    }

    /**
     * Pull-to-refresh is enabled only while the weather scroll is at the top. Dragging down lower
     * in the page therefore scrolls the content instead of starting a refresh.
     */
    private void updateRefreshEnabled() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * Both icons delegate to ShareHelper; share passes the activity and rate passes the context.
     */
    private void onShareClick(View view) {
        ShareHelper.shareApp(getActivity());
    }

    private void onRateClick(View view) {
        ShareHelper.rateApp(getContext());
    }

    /**
     * Handles only weather requests here; any other type just hides the dialog and stops the
     * spinner before reaching super. If the response cannot be parsed, nothing is shown or saved,
     * but the spinner still stops and the activity view is refreshed.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String message) {
        Log.e(this.getClass().getSimpleName(), "onSuccess: " + this.address.getFormatted_address());
        WeatherFormatter.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        // show current weather status
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weatherEntity = WeatherFormatter.parseWeather(response);
            if (weatherEntity != null) {
                // Stamps the entity with the address name and the time received. That time drives
                // the 15- and 30-minute windows in fetchWeather and setAddress.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                //Update UI
                showWeather(weatherEntity);
                //Save data to database
                if (address != null) {
                    // Checked before the save, so isAdded is true only when this address id had no
                    // stored record. Widgets are therefore refreshed only on the first save for an
                    // address, not on every update.
                    boolean isAdded = (ApplicationModules.getInstants().getWeatherData(getContext(),
                            ApplicationModules.getAddressId(address)) == null);
                    ApplicationModules.getInstants().saveWeatherData(getContext(),
                            ApplicationModules.getAddressId(address), weatherEntity);
                    if (isAdded) {
                        WeatherFormatter.updateWidgets(getContext());
                    }
                }
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.refreshView(true);
        }
        // super is called for every request type after the local handling.
        super.onSuccess(requestType, response, message);
    }

    /**
     * Renders an entity into every view. It sets timeOffset and timezone, fills the current,
     * detail, hourly, daily and chart sections, changes the background and posts truncation
     * checks. The weather actions become visible even when the entity is null, before the null
     * check returns.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        mainActivity.setWeatherActionsVisible(true);
        if (weatherEntity == null) {
            return;
        }
        //Save weather data
        if (loadRequested) {
            // Keeps a copy in shared preferences alongside the database copy that onSuccess saves.
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        //Update UI
        DebugLog.logd("updateUI");
        this.weatherEntity = weatherEntity;
        //Get TimeZone
        timezone = this.weatherEntity.getTimezone();
        //Offset in milliseconds
        try {
            // The offset string is in hours and is converted to milliseconds; "-3.5" gives
            // -12,600,000. An unparsable string leaves the previous timeOffset.
            timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException e) {
        }
        //Get time zone value
        if (address.isCurrentAddress) {
            // For the current location, the device zone replaces the parsed offset only while that
            // zone is in daylight time. Outside daylight time the entity's offset is kept. A zone
            // of +1 h with a 1 h saving gives 7,200,000.
            TimeZone tz = TimeZone.getDefault();
            int offset = tz.getRawOffset();

            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                offset = offset + tz.getDSTSavings();
                if (timeOffset != offset) {
                    timeOffset = offset;
                }
            }
        } else {
            // Other addresses use the entity's named zone under the same rule.
            // TimeZone.getTimeZone returns GMT for an unknown ID, and GMT has no daylight time, so
            // the parsed offset stays.
            TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int offset = tz.getRawOffset();

            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                DebugLog.logd("--------\ninDaylightTime - TimeZone: " + weatherEntity.getTimezone() + "\n--------");
                offset = offset + tz.getDSTSavings();
                if (timeOffset != offset) {
                    timeOffset = offset;
                }
            }
        }

        // Every render starts both scroll views back at the top.
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        currently = this.weatherEntity.getCurrently();
        int weatherIconId = WeatherFormatter.getWeatherIcon(currently.getIcon());
        // A summary containing "Humid" replaces the condition icon. The same icon is later set on
        // precipTypeIcon too.
        if (currently.getSummary().contains("Humid")) {
            weatherIconId = R.drawable.humidity;
        }
        // show time current
        timezone = this.weatherEntity.getTimezone();
        dateText.setText(TimeFormatter.formatDate(getContext(), timezone));
        // The API time is in seconds, hence the ×1000. updateTimeText overwrites hourText a few
        // lines later with the current clock time.
        hourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timeOffset, "HH:mm"));
        // show current summary
        summaryText.setText(WeatherFormatter.getSummaryText(currently.getSummary(), getContext()));
        //Update hourly
        hourlyData = this.weatherEntity.getHourly().getData();
        //Update daily
        dailyData = this.weatherEntity.getDaily().getData();

        // Index 0 is taken as today, so the daily list must hold at least one entry here.
        today = this.weatherEntity.getDaily().getData().get(0);

        // getTimeFormat() false means 24-hour "HH:mm"; true means 12-hour "hh:mm a".
        if (!getTimeFormat()) {
            sunriseText.setText(TimeFormatter.formatTime((this.weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timeOffset, "HH:mm"));
            sunsetText.setText(TimeFormatter.formatTime(this.weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            sunriseText.setText(TimeFormatter.formatTime((this.weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timeOffset, "hh:mm a"));
            sunsetText.setText(TimeFormatter.formatTime(this.weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
        }

        //Set time text
        updateTimeText();
        //Defaults: current is fahrenheit and another is celsius
        //update the current temperature
        if (getTemperatureUnit()) {
            // The Fahrenheit path shows the rounded raw values because the data is already in
            // Fahrenheit.
            temperatureText.setText(String.valueOf(Math.round(currently.getTemperature())));
            minTempText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
            maxTempText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
            unitText.setText("F");
        } else {
            // Celsius values from 1 to 9 get a leading zero so the main reading keeps two digits.
            // So 7 shows "07", while 0 shows "0", -3 shows "-3" and 12 shows "12".
            boolean isLessThan10 = Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10;
            boolean greaterThan0 = Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0;
            if (isLessThan10 & greaterThan0) { //add 2 temp number
                temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
            }
            minTempText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax())));
            unitText.setText("C");
        }

        //Current weather setIcon
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
        weatherIconHome.setImageResource(weatherIconId);
        //Humidity
        humidityText.setText((Math.round(currently.getHumidity() * 100) + "%"));
        //Moon phase
        moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(
                this.weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        // The moon phase arrives as a string and is parsed to a double for both the name and the
        // icon.
        moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(
                this.weatherEntity.getDaily().getData().get(0).getMoonPhase())));
        //UV
        int uvIndex = (int) currently.getUvIndex();
        // The number shown is truncated to an int, while the level text uses the full value. A UV
        // index of 5.8 shows "5" followed by the level for 5.8 in brackets.
        String uvIndexDetail = WeatherFormatter.getUvIndexLevel(getContext(), currently.getUvIndex());
        uvIndexText.setText(uvIndex + " (" + uvIndexDetail + ")");
        //Chance of rain
        StringBuilder chanceRain = new StringBuilder();
        // Builds "(type) N%" and writes the same string into both rain views. A null probability
        // counts as 0, and an unparsable one appends " 0"; "0.5" gives 50.
        chanceRain.append("(").append(WeatherFormatter.getPrecipTypeText(getContext(), currently.getPrecipType())).append(")");
        try {
            chanceRain.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
        } catch (NumberFormatException ex) {
            chanceRain.append(" 0");
        }
        chanceRain.append("%");
        chanceOfRainText.setText(chanceRain.toString().trim());
        rainProbabilityText.setText(chanceRain.toString().trim());
        //Dew Point
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        // Dew point and feels-like follow the same unit flag as the main temperature.
        if (getTemperatureUnit()) {
            dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            feelsLikeText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
        } else {
            dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint()))));
            feelsLikeText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature()))));
        }

        //Wind
        updateWindText();

        //Precipitation
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            // The unit preference defaults to millimetres, and the inch value is converted.
            // "#0.######" keeps up to six decimals and drops trailing zeros, so 0.5 shows "0.5"
            // and 0 shows "0".
            precipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
        //Pressure
        pressureText.setText(WeatherFormatter.formatPressure(getContext(), currently.getPressure()));

        // call List hour value
        hourlyAdapter = new HourlyAdapter(getContext(), hourlyData,
                timeOffset, getTemperatureUnit(), getTimeFormat(), this, this);
        // The adapter takes the offset, unit and time format when it is built. Any change to those
        // therefore needs a new adapter, which refreshTemperatures and refreshSunTimes create.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        hourlyRecycler.setLayoutManager(mLayoutManager);
        hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
        hourlyRecycler.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();

        //Call List daily value
        setupDailyList();
        // Shows the same icon as the main view, including the "Humid" replacement.
        precipTypeIcon.setImageResource(weatherIconId);
        // The page background is chosen from the condition icon; the hourly and daily screens are
        // sent the same drawable from onClick.
        mainActivity.changeBackground(BackgroundResolver.drawableForWeather(currently.getIcon()));
        // Each call replaces the previous call's scroll listener, which has the same top-of-scroll
        // rule as updateRefreshEnabled, on top of the one added in bindViews.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        // Posted so that the truncation check measures text after the new values have been laid
        // out.
        summaryText.post(() -> updateCurrentDetailVisibility());

        updateWeatherDetailVisibility();
        scrollHourlyIfEnabled();
    }

    /**
     * Shows the current-details link when any of the summary, wind or rain texts is truncated, and
     * hides it otherwise.
     */
    private void updateCurrentDetailVisibility() {
        if (WeatherFormatter.isTextTruncated(summaryText)
                || WeatherFormatter.isTextTruncated(windText)
                || WeatherFormatter.isTextTruncated(rainProbabilityText)) {
            detailCurrentlyLayout.setVisibility(View.VISIBLE);
        } else {
            detailCurrentlyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the link first, then checks after layout. The check only ever shows the link, so this
     * hide is what clears it from a previous render.
     */
    private void updateWeatherDetailVisibility() {
        detailWeatherLayout.setVisibility(View.GONE);
        new Handler().post(() -> checkWeatherDetailVisibility());
    }

    /**
     * Any one of the eleven detail values being truncated makes the link visible; otherwise it
     * stays as updateWeatherDetailVisibility left it.
     */
    private void checkWeatherDetailVisibility() {
        if (WeatherFormatter.isTextTruncated(humidityText)
                || WeatherFormatter.isTextTruncated(chanceOfRainText)
                || WeatherFormatter.isTextTruncated(precipitationText)
                || WeatherFormatter.isTextTruncated(feelsLikeText)
                || WeatherFormatter.isTextTruncated(sunriseText)
                || WeatherFormatter.isTextTruncated(dewPointText)
                || WeatherFormatter.isTextTruncated(cloudCoverText)
                || WeatherFormatter.isTextTruncated(uvIndexText)
                || WeatherFormatter.isTextTruncated(pressureText)
                || WeatherFormatter.isTextTruncated(moonPhaseText)
                || WeatherFormatter.isTextTruncated(sunsetText)) {
            detailWeatherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Produces "<rounded speed> <unit>, <direction>". WIND_SPEED_UNIT defaults to Kmh; Ms, Knot
     * and Fts convert from the stored speed, and any other value shows the raw value with the
     * miles label.
     */
    private void updateWindText() {
        if (currently == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            builder.append(Math.round(WeatherFormatter.mphToKmh(currently.getWindSpeed())))
                    .append(" ")
                    .append(getContext().getString(R.string.distance_km));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(Math.round(WeatherFormatter.mphToMs(currently.getWindSpeed())))
                    .append(" ")
                    .append(getContext().getString(R.string.distance_ms));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(Math.round(WeatherFormatter.mphToKnot(currently.getWindSpeed())))
                    .append(" ")
                    .append(getContext().getString(R.string.distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(Math.round(WeatherFormatter.mphToFts(currently.getWindSpeed())))
                    .append(" ")
                    .append(getContext().getString(R.string.distance_fts));
        } else {
            builder.append(Math.round(currently.getWindSpeed()))
                    .append(" ")
                    .append(getContext().getString(R.string.distance_mi));
        }
        builder.append(", ").append(WeatherFormatter.getWindDirection(currently.getWindBearing(), getContext()));

        windText.setText(builder.toString());
    }

    /**
     * Only when the preference allows it, the scroll is posted so that it runs after the new
     * hourly adapter has been attached.
     */
    private void scrollHourlyIfEnabled() {
        if (WeatherFormatter.shouldScrollHourlyToStart(getContext())) {
            try {
                hourlyRecycler.post(this::scrollHourlyToStart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns to the first hour, regardless of the previous scroll position.
     */
    private void scrollHourlyToStart() {
        hourlyRecycler.scrollToPosition(0);
    }

    /**
     * Rebuilds the daily list and then the chart from dailyData. Any exception is logged, and
     * views not yet replaced keep their previous content.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(mLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            buildChartData();
            if (Build.VERSION.SDK_INT >= 24) {
                // On API 24 and above the list is at least 56 dp per day wide, so 8 days give 448
                // dp.
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Builds one chart bar per day in the display unit and gives every bar the same scale. Each
     * bar gets the widest spread, the highest max and the highest min found across all days, plus
     * one canvas height, so ChartAdapter can draw the days against each other. It does nothing
     * without entity or daily data.
     */
    public void buildChartData() {
        if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }
        //Build data min-max
        int maxConstant = 0, maxMaxTemperature = 0, maxMinTemperature = 0;
        ArrayList<ChartBarData> chartBarDataList = new ArrayList<>();
        for (DataDay daily : weatherEntity.getDaily().getData()) {
            double maxTemperature = daily.getTemperatureMax();
            double minTemperature = daily.getTemperatureMin();

            if (!getTemperatureUnit()) {
                maxTemperature = WeatherFormatter.fahrenheitToCelsius(maxTemperature);
                minTemperature = WeatherFormatter.fahrenheitToCelsius(minTemperature);
            }
            double roundMax = Math.round(maxTemperature);
            double roundMin = Math.round(minTemperature);

            // The spread uses the rounded values, so 80.4 and 59.6 give 80 − 60 = 20.
            int rangeData = (int) Math.abs(roundMax - roundMin);

            // The widest spread across all days becomes maxRange, the divisor for every bar's
            // scale.
            if (maxConstant < rangeData) {
                maxConstant = rangeData;
            }
            // The trackers start at 0, so a negative value would never beat them. The extra clause
            // lets the first day's reading seed the tracker, whatever its sign.
            if (maxMaxTemperature < roundMax || chartBarDataList.isEmpty()) {
                maxMaxTemperature = (int) roundMax;
            }
            if (maxMinTemperature < roundMin || chartBarDataList.isEmpty()) {
                maxMinTemperature = (int) roundMin;
            }
            ChartBarData value = new ChartBarData(rangeData, (int) roundMin, (int) roundMax);
            chartBarDataList.add(value);
        }
        //Update bar range for each day
        for (int i = 0; i < chartBarDataList.size(); i++) {
            // Every bar carries the same shared values, so each bar can be scaled without looking
            // at its neighbours.
            chartBarDataList.get(i).maxRange = maxConstant;    //Update constant bar
            chartBarDataList.get(i).highestMinTemperature = maxMinTemperature;
            chartBarDataList.get(i).highestMaxTemperature = maxMaxTemperature;
        }

        //Calculate canvas height
        int heightMax = 0;
        // Height is the pixels per degree times the bar's spread plus its distance below the
        // highest max, using integer division. With 360 px for 120 dp and maxRange 20 that is 18
        // px per degree, so range 20 and max 75 under a highest max of 80 give 18×20 + 18×5 = 450.
        for (int i = 0; i < chartBarDataList.size(); i++) {
            ChartBarData item = chartBarDataList.get(i);
            //find max range bar
            int mHeight = ((UtilsLib.convertDPtoPixel(getContext(), 120) / item.maxRange) * item.range
                    + (UtilsLib.convertDPtoPixel(getContext(), 120) / item.maxRange) * Math.abs(item.highestMaxTemperature - item.maxTemperature));
            if (heightMax < mHeight) {
                heightMax = mHeight;
            }
        }
        // 55 dp is added once to the tallest bar, and every bar uses that height, so the chart
        // rows line up.
        int paddingHeight = UtilsLib.convertDPtoPixel(getContext(), 55);
        heightMax += paddingHeight;
        //Update canvas height for each day
        for (int i = 0; i < chartBarDataList.size(); i++) {
            chartBarDataList.get(i).chartHeight = heightMax;
        }
        //Call setupChart function show data
        setupChart(chartBarDataList);
    }

    /**
     * Setup Chart data
     *
     * @param chartBarDataList - ArrayList<ChartBarData>
     */
    public void setupChart(ArrayList<ChartBarData> chartBarDataList) {
        // Uses the same per-day minimum width as the daily list above it.
        ChartAdapter chartAdapter = new ChartAdapter(getContext(), chartBarDataList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chartRecycler.setLayoutManager(mLayoutManager);
        chartRecycler.setItemAnimator(new DefaultItemAnimator());
        chartRecycler.setAdapter(chartAdapter);
        if (Build.VERSION.SDK_INT >= 24) {
            chartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Calculator temperature
     */
    @Override
    public void refreshTemperatures() {
        // Re-renders the temperature views in the newly chosen unit from currently and today,
        // using the same Fahrenheit, Celsius and zero-padding rules as showWeather. Before any
        // data has arrived these read the default objects.
        super.refreshTemperatures();
        //Defaults: current is fahrenheit and another is celsius
        if (getTemperatureUnit()) {
            feelsLikeText.setText("" + Math.round(currently.getApparentTemperature()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + Math.round(today.getTemperatureMin()));
            maxTempText.setText("" + Math.round(today.getTemperatureMax()));
            unitText.setText("F");
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
        } else {
            dewPointText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint())));
            feelsLikeText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature())));
            minTempText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax())));
            unitText.setText("C");

            boolean isLessThan10 = Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10;
            boolean greaterThan0 = Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0;
            if (isLessThan10 & greaterThan0) { //add 2 digits
                temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
            }
        }
        //UpdateUI
        hourlyAdapter = new HourlyAdapter(getContext(), hourlyData,
                timeOffset, getTemperatureUnit(), getTimeFormat(), this, this);
        // A new hourly adapter picks up the new unit, because the unit is fixed when an adapter is
        // built.
        hourlyRecycler.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();

        // The detail link is rechecked after layout, since the converted values may be a different
        // length.
        summaryText.post(() -> refreshCurrentDetailVisibility());
        // Rebuilds the daily list and chart so the bars are recomputed in the new unit.
        setupDailyList();
    }

    /**
     * Same rule as updateCurrentDetailVisibility, applied after a unit change.
     */
    private void refreshCurrentDetailVisibility() {
        if (WeatherFormatter.isTextTruncated(summaryText)
                || WeatherFormatter.isTextTruncated(windText)
                || WeatherFormatter.isTextTruncated(rainProbabilityText)) {
            detailCurrentlyLayout.setVisibility(View.VISIBLE);
        } else {
            detailCurrentlyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshPrecipitation() {
        super.refreshPrecipitation();
        //Precipitation value
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        // Applies the same mm or inch rule and format as showWeather.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
    }

    /**
     * Caculator pressure
     */
    @Override
    public void refreshPressure() {
        // Only the pressure view changes; the formatting is left to WeatherFormatter.
        super.refreshPressure();
        pressureText.setText(WeatherFormatter.formatPressure(getContext(), currently.getPressure()));
    }

    @Override
    public void refreshWind() {
        // Rebuilds the wind text using the current WIND_SPEED_UNIT preference.
        super.refreshWind();
        updateWindText();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the sun times, clock and hourly list pick up the current time-format
        // preference every time the page resumes.
        new Handler().post(() -> refreshSunTimes());
    }

    /**
     * Does nothing until an entity has been shown. Otherwise it redraws the sunrise, sunset and
     * clock and rebuilds the hourly adapter with the current time format.
     */
    private void refreshSunTimes() {
        if (timezone != null && weatherEntity != null) {
            if (!getTimeFormat()) {
                sunriseText.setText(TimeFormatter.formatTime((weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timeOffset, "HH:mm"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime((weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timeOffset, "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            //Set time text
            updateTimeText();

            //Reload hourly
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, getTemperatureUnit(), getTimeFormat(), this, this);
            hourlyRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshLocationTitle() {
        // Only the date line is rewritten, using the stored timezone.
        super.refreshLocationTitle();
        dateText.setText(TimeFormatter.formatDate(getContext(), timezone));
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onViewClicked(View view, boolean isForCurrentPage) {

    }

    /**
     * Hides the loading dialog and stops the spinner for every error. For weather requests it also
     * refreshes the activity and shows a non-empty message. It then falls back to cached data when
     * the page has nothing shown yet, before passing to super.
     */
    @Override
    public void onError(final RequestType typeError, int statusCode, final String message) {
        WeatherFormatter.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(this.getClass().getSimpleName(), "onError: " + this.address.getFormatted_address());
        if (typeError.equals(RequestType.WEATHER_REQUEST)) {
            mainActivity.refreshView(true);
            swipeRefresh.setRefreshing(false);
            if (!message.isEmpty()) {
                showErrorMessage(message);
            }
        }

        if (address != null && address.getGeometry() != null) {
            if (address.getGeometry().getLocation() != null) {
                double longitude = address.getGeometry().getLocation().getLng();
                double latitude = address.getGeometry().getLocation().getLat();
                // The cached entity is shown only if this.weatherEntity is still null, so an error
                // never replaces data already on screen.
                WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
                //Has data showing ==> updateUI
                if (weatherEntity != null && this.weatherEntity == null) {
                    showWeather(weatherEntity);
                }
            }
        }
        super.onError(typeError, statusCode, message);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Only stops the spinner beyond what super does.
        super.onErrorResponse(volleyError);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreHour:
                // The hourly screen receives both lists, the zone, the offset, the background and
                // the address name.
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyDayFragment = new HourlyDayFragment();
                    Bundle bundleHour = new Bundle();
                    bundleHour.putSerializable("KEY_HOURLY", hourlyData);
                    bundleHour.putSerializable("KEY_DAY", dailyData);
                    bundleHour.putString("KEY_TIMEZONE", timezone);
                    bundleHour.putInt("KEY_OFFSET", timeOffset);
                    bundleHour.putInt("KEY_BACKGROUND", BackgroundResolver.drawableForWeather(currently.getIcon()));
                    bundleHour.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyDayFragment.setArguments(bundleHour);
                    // The navigation drawer is locked closed while the detail screen is shown.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyDayFragment, true);
                }
                break;

            case R.id.llMoreDay:
                // The daily screen is also opened only when the hourly list is non-empty.
                if (hourlyData.size() != 0) {
                    mainActivity.dailyListFragment = new DailyListFragment();
                    Bundle bundleDay = new Bundle();
                    bundleDay.putSerializable("KEY_DAY", dailyData);
                    bundleDay.putString("KEY_TIMEZONE", timezone);
                    bundleDay.putInt("KEY_OFFSET", timeOffset);
                    bundleDay.putInt("KEY_BACKGROUND", BackgroundResolver.drawableForWeather(currently.getIcon()));
                    bundleDay.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyListFragment.setArguments(bundleDay);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyListFragment, true);
                }
                break;
            case R.id.tv_detail_currently:
                if (detailDialogs == null) {
                    detailDialogs = new WeatherDetailDialogs();
                }
                // The dialog reads currently and today as they stand, so it shows the defaults if
                // no weather has been shown yet.
                detailDialogs.showCurrentlyDialog(getContext(), currently, timeOffset, timezone, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialogs == null) {
                    detailDialogs = new WeatherDetailDialogs();
                }
                detailDialogs.showWeatherDetailDialog(getContext(), weatherEntity, currently, timeOffset);
                break;
            default:
                //When users click to hourly layout
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, int position, boolean isForHour) {
        if (v.getId() == R.id.tv_day_of_week) {
            try {
                if (weatherEntity != null) {
                    String address = this.address.getFormatted_address();
                    double latitude = this.address.getGeometry().getLocation().getLat();
                    double longitude = this.address.getGeometry().getLocation().getLng();
                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                    mainActivity.hourlyAddressFragment = HourlyAddressFragment.newInstance(address, timezone, latitude, longitude, time);
                    // Passes the current-location flag on to the new screen.
                    if (this.address.isCurrentAddress) {
                        mainActivity.hourlyAddressFragment.setCurrentAddress(true);
                    }
                    mainActivity.hourlyAddressFragment.setDataDay(weatherEntity.getDaily().getData().get(position));
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyAddressFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Shows the current clock shifted by timeOffset. In 12-hour mode the AM/PM marker goes in its
     * own view; in 24-hour mode that view is cleared. Any exception is ignored and leaves the
     * previous text in place.
     */
    @Override
    public void updateTimeText() {
        try {
            if (!getTimeFormat()) { //Current time
                hourText.setText(TimeFormatter.formatCurrentTime(timeOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(TimeFormatter.formatCurrentTime(timeOffset, "hh:mm"));
                hourTypeText.setText(TimeFormatter.formatCurrentTime(timeOffset, "a"));
            }
        } catch (Exception ignored) {
        }
    }
}
