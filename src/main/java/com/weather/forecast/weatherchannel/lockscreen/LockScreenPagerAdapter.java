/*
 * Runs a two-page lock-screen pager shown from a Service. Page 0 is a banner with a clock, current
 * conditions, an hourly strip, an unlock bar and settings and camera buttons. Page 1 is a detail
 * page with current readings, sunrise and sunset, and hourly and daily lists. Each page keeps its
 * views in its own LockScreenViews holder, which refreshData rebinds later. The constructor
 * registers with three registries and a time-tick receiver that drives updateTime; release undoes
 * all four. The settings dialog reads preferences when shown and writes them back on Done.
 */
package com.weather.forecast.weatherchannel.lockscreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationChecker;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.weather.Currently;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.service.CheckScreenStateService;
import com.weather.forecast.weatherchannel.weather.customview.UnlockBar;
import com.weather.forecast.weatherchannel.weather.registry.LockScreenRegistry;
import com.weather.forecast.weatherchannel.weather.registry.ScreenStateRegistry;
import com.weather.forecast.weatherchannel.weather.registry.TimeTickRegistry;
import com.weather.forecast.weatherchannel.weather.listeners.DayItemClickListener;
import com.weather.forecast.weatherchannel.weather.listeners.ScreenController;
import com.weather.forecast.weatherchannel.weather.listeners.WeatherActionHandler;
import com.weather.forecast.weatherchannel.weather.observers.banner.BannerListener;
import com.weather.forecast.weatherchannel.weather.observers.home.HomeListener;
import com.weather.forecast.weatherchannel.weather.observers.settings.SettingsListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

public class LockScreenPagerAdapter extends PagerAdapter implements DayItemClickListener,
        BannerListener, HomeListener, SettingsListener {
    /**
     * The Service given to the constructor; it inflates layouts, reads preferences, registers
     * receivers and owns the overlay settings dialog.
     */
    private Context context;
    /**
     * Stays null until instantiateItem creates page 1; refreshData and setAddress check for null
     * before touching it.
     */
    View homeView;
    LockScreenViews homeViews;
    /**
     * Stays null until instantiateItem creates page 0.
     */
    View bannerView;
    LockScreenViews bannerViews;
    /**
     * Aliases of the banner's clock views, set by bindBannerLayout. updateTime does nothing while
     * either is null.
     */
    private TextView timeView;
    private TextView ampmView;
    private WeatherActionHandler actionHandler;
    private ScreenCallback callback;
    private ScreenController controller;
    private String address;
    /**
     * Assigned only in the constructor, so every later rebind shows this same forecast with the
     * current preferences applied.
     */
    private WeatherEntity weather;
    private NotificationChecker notificationChecker;
    private ViewPager pager;
    /**
     * The location's UTC offset in milliseconds, taken from the forecast offset in hours. For
     * example, "5.5" gives 5.5 × 3,600,000 = 19,800,000. It stays 0 when weather is null or the
     * offset is not numeric. A full day (86,400,000 ms) fits in an int.
     */
    private int utcOffsetMillis = 0;

    /**
     * Registers with the three registries and the time-tick receiver before any page exists.
     * release must be called later to undo this.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String address, WeatherActionHandler actionHandler, ScreenCallback callback,
                                  ScreenController controller, NotificationChecker notificationChecker,
                                  ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.actionHandler = actionHandler;
        this.callback = callback;
        this.controller = controller;
        this.address = address;
        TimeTickRegistry.register(this);
        ScreenStateRegistry.register(this);
        LockScreenRegistry.register(this);
        this.notificationChecker = notificationChecker;
        this.pager = pager;
        // timeTickReceiver is a field initializer, so it is already built when the constructor
        // body runs. ACTION_TIME_TICK arrives once a minute and only reaches receivers that are
        // registered in code.
        context.registerReceiver(this.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            // A non-numeric offset throws NumberFormatException, which is ignored, so
            // utcOffsetMillis keeps its default of 0.
            try {
                // offset is given in hours
                this.utcOffsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Refreshes only the banner clock; the views it writes come from the fields set during banner
     * binding.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * unregisterReceiver throws if the receiver is not registered. Catching that makes a second
     * call harmless, apart from a printed stack trace.
     */
    public void unregisterTimeTick() {
        try {
            context.unregisterReceiver(this.timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Position 0 inflates the banner and position 1 the detail page. Each call builds a fresh
     * LockScreenViews, which replaces the earlier holder along with any settings dialog cached in
     * it. The page view itself is returned as the key, which isViewFromObject relies on. Any other
     * position returns null, but getCount never asks for one.
     */
    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                assert inflater != null;
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(bannerView, 0);
                bannerViews = new LockScreenViews();
                bindBannerLayout(bannerView, bannerViews);
                return bannerView;
            case 1:
                assert inflater != null;
                homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeViews = new LockScreenViews();
                bindHomeLayout(homeView, homeViews);
                return homeView;
        }
        return null;
    }

    /**
     * Holds because instantiateItem returns the page view itself as the page's key object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Destroying either page removes the adapter from all three registries, even while the other
     * page remains. The time-tick receiver stays registered until unregisterTimeTick or release
     * runs.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        TimeTickRegistry.unregister(this);
        ScreenStateRegistry.unregister(this);
        LockScreenRegistry.unregister(this);
    }

    /**
     * Rebinds pages that already exist, so changed unit or clock preferences apply to the stored
     * forecast. Each rebind creates new list adapters and click listeners.
     */
    public void refreshData() {
        if (bannerView != null) bindBannerLayout(bannerView, bannerViews);
        if (homeView != null) bindHomeLayout(homeView, homeViews);
    }

    /**
     * Full teardown: removes the time-tick receiver and leaves all three registries. It is safe to
     * call after destroyItem, because unregisterTimeTick catches the error from a second
     * unregister.
     */
    public void release() {
        unregisterTimeTick();
        TimeTickRegistry.unregister(this);
        ScreenStateRegistry.unregister(this);
        LockScreenRegistry.unregister(this);
    }

    /**
     * These listener callbacks are no-ops in this adapter.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Reads the 12-hour preference on every tick, so a change shows within a minute. The
     * preference is stored as a string. parseBoolean is true only for "true", ignoring case; null
     * or any other value means 24-hour. In 24-hour mode the "HH:mm" pattern is used and the am/pm
     * view is cleared. Otherwise "hh:mm" and "a" are written to the two views.
     */
    @Override
    public void updateTime() {
        if (timeView == null || ampmView == null) return;
        try {
            boolean format12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            if (!format12Hour) {
                timeView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                ampmView.setText("");
            } else {
                String my_date = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String my_amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                timeView.setText(my_date);
                ampmView.setText(my_amPm);
            }
        } catch (final Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Stores the address for later binds and updates any page already bound. The holder's view is
     * looked up on demand, because bindHomeLayout skips every lookup when weather is null.
     * Failures are logged and swallowed.
     */
    public void setAddress(String address) {
        this.address = address;
        try {
            DebugLog.loge(address);
            if (bannerViews != null) {
                if (bannerViews.addressView == null) bannerViews.addressView = bannerView.findViewById(R.id.tv_address_lock);
                bannerViews.addressView.setText(address);
            }
            if (homeViews != null) {
                if (homeViews.lockNameView == null) homeViews.lockNameView = homeView.findViewById(R.id.tv_name_lock);
                homeViews.lockNameView.setText(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing when weather is null, leaving the page as inflated. It has no try/catch, so any
     * exception reaches instantiateItem or refreshData. The forecast must have at least one daily
     * entry, because index 0 is read for min and max temperature, moon phase, sunrise and sunset.
     */
    @SuppressLint("DefaultLocale")
    private void bindHomeLayout(View view, LockScreenViews views) {
        if (weather != null) {
            // The icon comes from the current icon code. A case-sensitive "Humid" in the summary
            // swaps in the humidity drawable.
            int resourceId = WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon());
            if (weather.getCurrently().getSummary().contains("Humid")) {
                resourceId = R.drawable.humidity;
            }
            // Source temperatures are in Fahrenheit; only the string "true" keeps them as they
            // are, and anything else converts them to Celsius.
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
            boolean format12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.adBannerLayout = view.findViewById(R.id.ll_ads_banner_lock_screen);
            views.adTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            views.adBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
            views.temperatureDetailsView = view.findViewById(R.id.tv_temperature_lock_details);
            views.tempUnitDetailsView = view.findViewById(R.id.tv_type_temperature_details);
            views.maxTempDetailsView = view.findViewById(R.id.tv_temperature_max_lock_details);
            views.minTempDetailsView = view.findViewById(R.id.tv_temperature_min_lock_details);
            views.windDetailsView = view.findViewById(R.id.tv_wind_details);
            views.windSpeedDetailsView = view.findViewById(R.id.tv_wind_speed_details);
            views.summaryDetailsView = view.findViewById(R.id.tv_summary_details);
            views.precipIconView = view.findViewById(R.id.iv_precip_type_lock_details);
            views.dailyList = view.findViewById(R.id.rv_day_lock_details);

            views.hourlyDetailsList = view.findViewById(R.id.rv_hour_lock_details);
            views.lockNameView = view.findViewById(R.id.tv_name_lock);

            views.humidityView = view.findViewById(R.id.tvHumidity);
            views.precipitationView = view.findViewById(R.id.tvPrecipitation);
            views.feelsLikeView = view.findViewById(R.id.tvWillHome);
            views.sunriseView = view.findViewById(R.id.tvSunrise);
            views.dewPointView = view.findViewById(R.id.tvDewPoint);
            views.cloudCoverView = view.findViewById(R.id.tvCloudCover);
            views.pressureView = view.findViewById(R.id.tvPressure);
            views.sunsetView = view.findViewById(R.id.tvSunset);
            views.chanceOfRainView = view.findViewById(R.id.tv_chance_of_rain);
            views.uvIndexView = view.findViewById(R.id.tv_uv_index);
            views.moonPhaseView = view.findViewById(R.id.tv_moon_phases);
            views.moonIconView = view.findViewById(R.id.iv_moon_phases);
            views.weatherIconView = view.findViewById(R.id.ivWeatherHome);
            views.shareButton = view.findViewById(R.id.iv_share_details_lock);
            views.rateButton = view.findViewById(R.id.iv_rate_details_lock);
            Currently currently = this.weather.getCurrently();
            ArrayList<DataDay> dataDays = this.weather.getDaily().getData();
            ArrayList<DataHour> dataHours = this.weather.getHourly().getData();
            DataDay dataDay = this.weather.getDaily().getData().get(0);
            String timezone = this.weather.getTimezone();
            // Shows the address held at bind time; setAddress updates this view later.
            views.lockNameView.setText(address);
            views.lockNameView.setSelected(true);
            views.shareButton.setOnClickListener(v -> onShareClicked(v));


            views.rateButton.setOnClickListener(v -> onRateClicked(v));

            // Turns the cloud-cover fraction into a rounded percent: 0.42 becomes "42 %".
            views.cloudCoverView.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));
            views.precipIconView.setImageResource(resourceId);
            views.weatherIconView.setImageResource(resourceId);
            views.humidityView.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
            views.pressureView.setText(String.format("%s %s", String.valueOf(Math.round(currently.getPressure())), context.getString(R.string.unit_mbar)));
            // Dew point is converted only for Celsius and shown without a unit.
            views.dewPointView.setText(String.valueOf(Math.round(fahrenheit ? currently.getDewPoint() : WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint()))));
            views.summaryDetailsView.setText(WeatherFormatter.getSummaryText(currently.getSummary() , context));
            views.windDetailsView.setText(WeatherFormatter.getWindDirection(currently.getWindBearing() , context));
            views.uvIndexView.setText(WeatherFormatter.getUvIndexText(context, currently.getUvIndex()));
            // The moon phase is parsed from text. A missing or non-numeric value leaves the moon
            // name and icon unset instead of ending the binding.
            try {
                views.moonPhaseView.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(this.weather.getDaily().getData().get(0).getMoonPhase()), context));
                views.moonIconView.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(this.weather.getDaily().getData().get(0).getMoonPhase())));
            } catch (NumberFormatException | NullPointerException ignore) {
            }
            // Builds "(type) N%". A null probability is treated as "0", and a non-numeric one
            // writes " 0". The cast truncates, so "0.5" gives 50 and "0.999" gives 99, not 100.
            StringBuilder chanceOfRain = new StringBuilder()
                    .append('(')
                    .append(WeatherFormatter.getPrecipTypeText(context, currently.getPrecipType()))
                    .append(')');
            try {
                chanceOfRain.append(" ")
                        .append((int)
                                (100 * Float.parseFloat(currently.getPrecipProbability() != null ? currently.getPrecipProbability() : "0")));
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append('%');
            views.chanceOfRainView.setText(chanceOfRain.toString().trim());
            // Sunrise and sunset are epoch seconds. Multiplying by 1000L makes the product a long,
            // so values around 1.7e9 seconds do not overflow int. The location offset is passed so
            // the times are for that place.
            if(!format12Hour){
                views.sunriseView.setText(TimeFormatter.formatTime(this.weather.getDaily().getData().get(0).getSunriseTime()*1000L, utcOffsetMillis, "HH:mm"));
                views.sunsetView.setText(TimeFormatter.formatTime(this.weather.getDaily().getData().get(0).getSunsetTime()*1000L, utcOffsetMillis, "HH:mm"));
            }else{
                views.sunriseView.setText(TimeFormatter.formatTime(this.weather.getDaily().getData().get(0).getSunriseTime()*1000L, utcOffsetMillis, "hh:mm a"));
                views.sunsetView.setText(TimeFormatter.formatTime(this.weather.getDaily().getData().get(0).getSunsetTime()*1000L, utcOffsetMillis, "hh:mm a"));
            }
            // Gives at least one integer digit, up to six decimals and no trailing zeros: 0.1
            // becomes "0.1" and 2.0 becomes "2".
            DecimalFormat df = new DecimalFormat("#0.######");
            views.windSpeedDetailsView.setText(WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));
            // The unit preference defaults to millimetres. The source intensity is in inches and
            // is converted only for the mm display.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                views.precipitationView.setText(String.valueOf(df.format(WeatherFormatter.inchToMillimeter(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));

            } else {
                views.precipitationView.setText(String.format("%s %s", String.valueOf(df.format(currently.getPrecipIntensity())), context.getString(R.string.unit_in)));

            }
            // The Fahrenheit branch shows raw rounded values without padding.
            if (fahrenheit) {
                views.feelsLikeView.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
                views.tempUnitDetailsView.setText("f");
                views.temperatureDetailsView.setText(String.format("%d", Math.round(currently.getTemperature())));
                views.minTempDetailsView.setText(String.format("%d", Math.round(dataDay.getTemperatureMin())));
                views.maxTempDetailsView.setText(String.format("%d", Math.round(dataDay.getTemperatureMax())));
            } else {
                views.feelsLikeView.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature()))));
                views.tempUnitDetailsView.setText("c");
                // Only rounded Celsius values from 1 to 9 get a leading zero, so 5 shows as "05".
                // 0, negative values and values of 10 or more are unpadded. Both sides of the
                // non-short-circuit & are always evaluated.
                if ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0))) {
                    views.temperatureDetailsView.setText(String.format("0%d", Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()))));

                } else
                    views.temperatureDetailsView.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()))));
                views.minTempDetailsView.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                views.maxTempDetailsView.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax()))));

            }
            // A new adapter is built on every bind, so refreshData replaces the list contents
            // instead of updating them. This adapter is passed as the last argument.
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, dataHours, utcOffsetMillis, fahrenheit, format12Hour, null, this);
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.hourlyDetailsList.setLayoutManager(horizontalLayoutManager);
            views.hourlyDetailsList.setItemAnimator(new DefaultItemAnimator());
            views.hourlyDetailsList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
            DailyAdapter dailyForecastAdapter = new DailyAdapter(context, dataDays, timezone, fahrenheit, null, null);
            LinearLayoutManager verticalLayoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.dailyList.setLayoutManager(verticalLayoutManager);
            views.dailyList.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off for the daily list.
            views.dailyList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A minimum height of 600 pixels applies only from API 23 upward; older devices
                // use the layout's own height.
                views.dailyList.setMinimumHeight(600);
            }
            views.dailyList.setAdapter(dailyForecastAdapter);
            dailyForecastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Share and rate both forward the tapped view with true; the handler tells them apart by the
     * view. Only the settings Done button passes false.
     */
    private void onShareClicked(View view) {
        this.actionHandler.onViewClicked(view, true);
    }

    private void onRateClicked(View view) {
        this.actionHandler.onViewClicked(view, true);
    }

    /**
     * Binds the banner page. Any exception, including missing forecast data, is logged and
     * swallowed, so a partly bound page can result. The clock views are captured first so that
     * updateTime works even when weather is null.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindBannerLayout(View view, LockScreenViews views) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
            boolean isFormatTime12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.leftLayout = view.findViewById(R.id.ll_native_lock_left);
            views.summaryView = view.findViewById(R.id.tv_summary_lock);
            views.tempUnitView = view.findViewById(R.id.tv_type_temperate_lock);
            views.timeHourView = view.findViewById(R.id.tv_time_hour_lock);
            views.amPmView = view.findViewById(R.id.tv_type_time_lock_home);
            views.dateView = view.findViewById(R.id.tv_time_day_lock);
            views.temperatureView = view.findViewById(R.id.tv_temperature_lock);
            views.maxTempView = view.findViewById(R.id.tv_temperature_max_lock);
            views.minTempView = view.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedView = view.findViewById(R.id.tv_wind_speed);
            views.thumbnailView = view.findViewById(R.id.iv_thumbnail_weather);
            views.hourlyBannerList = view.findViewById(R.id.rv_hour_weather);
            views.settingsButton = view.findViewById(R.id.iv_setting_lock);
            views.cameraButton = view.findViewById(R.id.iv_camera_lock);
            views.addressView = view.findViewById(R.id.tv_address_lock);
            views.unlockBar = view.findViewById(R.id.iv_unlock);
            // The clock views are captured before the weather check, so minute ticks update the
            // banner clock even without a forecast.
            timeView = views.timeHourView;
            ampmView = views.amPmView;
            // The unlock bar is initialised before its listeners are attached.
            views.unlockBar.init();
            views.unlockBar.setOnUnlockListener(() -> onUnlock());

            // Every touch on the unlock bar asks the controller to stop the pager from
            // intercepting. Returning false leaves the event unconsumed, so the bar still handles
            // the gesture itself.
            views.unlockBar.setOnTouchListener((v, event) -> onTouch(v, event));


            // The holder is captured so the settings dialog can be cached in the same page's
            // holder.
            views.settingsButton.setOnClickListener(v -> onSettingsClicked(views, v));


            views.cameraButton.setOnClickListener(v -> onCameraClicked(v));
            if (weather != null) {
                Currently currently = this.weather.getCurrently();
                // Like the detail page, this needs a daily entry at index 0. Here a missing one is
                // caught by the outer handler, which leaves the banner partly bound.
                DataDay dataDay = this.weather.getDaily().getData().get(0);
                int resourceId = WeatherFormatter.getWeatherIcon(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    resourceId = R.drawable.humidity;
                }
                views.unlockBar.setContentDescription("Gif");
                views.addressView.setText(address);
                // The date uses device time, not the location offset used for the hourly list.
                views.dateView.setText(WeatherFormatter.formatDate(context, System.currentTimeMillis()));
                views.summaryView.setText(WeatherFormatter.getSummaryText(currently.getSummary(), context));
                views.thumbnailView.setImageResource(resourceId);
                // The clock is filled right away only when weather is present. Otherwise it stays
                // empty until the first minute tick.
                updateTime();

                views.windSpeedView.setText(WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));
                if (isFahrenheit) {
                    views.temperatureView.setText(Math.round(currently.getTemperature()) + "");
                    views.minTempView.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                    views.maxTempView.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    views.tempUnitView.setText("f");
                } else {
                    views.tempUnitView.setText("c");
                    // Uses the same 1-to-9 zero padding as the detail page: a rounded 7 °C shows
                    // as "07".
                    if ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & ((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0))) {
                        views.temperatureView.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                    } else
                        views.temperatureView.setText(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) + "");
                    views.minTempView.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                    views.maxTempView.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                }
                ArrayList<DataHour> dataHours = this.weather.getHourly().getData();
                HourlyAdapter hourlyAdapter = new HourlyAdapter(context, dataHours, utcOffsetMillis, isFahrenheit, isFormatTime12H, null, this);
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.hourlyBannerList.setLayoutManager(horizontalLayoutManager);
                views.hourlyBannerList.setItemAnimator(new DefaultItemAnimator());
                views.hourlyBannerList.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Unlocking is skipped silently when no controller was given.
     */
    private void onUnlock() {
        if (controller != null) {
            controller.unlockScreen();
        }
    }

    private boolean onTouch(View view, MotionEvent motionEvent) {
        controller.disallowPagerIntercept();
        return false;
    }

    /**
     * The handler is told about the tap before the dialog opens.
     */
    private void onSettingsClicked(LockScreenViews views, View view) {
        this.actionHandler.onViewClicked(view, true);
        showSettingsDialog(views, view);
    }

    private void onCameraClicked(View view) {
        this.actionHandler.onViewClicked(view, true);
    }

    /**
     * The dialog is created once per holder and reused on later taps. Because the context is a
     * Service with no activity window, the dialog needs an overlay window type:
     * TYPE_APPLICATION_OVERLAY from Android O onward, TYPE_PHONE before that. requestFeature must
     * run before setContentView, or the platform throws.
     */
    private void showSettingsDialog(LockScreenViews views, View view) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            Objects.requireNonNull(views.settingsDialog.getWindow()).
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            @SuppressLint("InflateParams")
            View dialogView = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
            views.settingsDialog.setContentView(dialogView);
            views.settingsDialog.setCancelable(true);
            WeatherFormatter.setViewSize(context, dialogView, 90, -1);
        }

        // The toggles are reset from preferences on each show, so changes dropped by cancelling
        // the dialog are discarded. The notification setting is a string "true"/"false", while the
        // lock-screen setting is a real boolean.
        ToggleButton lockToggle = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notifiToggle = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView doneView = views.settingsDialog.findViewById(R.id.tvDoneLock);

        boolean isShowNotifi = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        notifiToggle.setChecked(isShowNotifi);
        lockToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When notifications are disabled at the system level, the notification toggle shows the
        // stored value but cannot be tapped.
        if (notificationChecker.areNotificationsEnabled()) {
            notifiToggle.setClickable(true);
        } else {
            notifiToggle.setClickable(false);
        }

        // A new Done listener is set on every show and replaces the previous one, so it always
        // sees this show's toggles.
        doneView.setOnClickListener(v -> onSettingsDone(views, notifiToggle, lockToggle, v));

        views.settingsDialog.show();
    }

    /**
     * Steps run in order: notify the handler with false, dismiss, send the unlock broadcast, then
     * save. The daily notification choice is saved only while system notifications are enabled;
     * otherwise a toast asks to enable them and the preference is left as it was. Only turning the
     * lock screen off is acted on here: the preference is set to false, the screen-state service
     * is stopped and the screen is unlocked. Leaving it on changes nothing.
     */
    private void onSettingsDone(LockScreenViews views, ToggleButton notifiToggle, ToggleButton lockToggle, View view) {
        this.actionHandler.onViewClicked(view, false);
        views.settingsDialog.dismiss();
        sendUnlockBroadcast();
        if (notificationChecker.areNotificationsEnabled()) {
            if (notifiToggle.isChecked()) {
                NotificationHelper.enableDailyNotification(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
            } else {
                NotificationHelper.disableDailyNotification(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
        if (!lockToggle.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            this.stopCheckService();
            controller.unlockScreen();
        }
    }

    /**
     * Stops CheckScreenStateService with an explicit intent. Stopping a service that is not
     * running has no effect.
     */
    private void stopCheckService() {
        Intent serviceIntent = new Intent(context, CheckScreenStateService.class);
        context.stopService(serviceIntent);
    }

    /**
     * Sends an implicit broadcast with this action string; whatever listens for it handles the
     * unlock.
     */
    private void sendUnlockBroadcast() {
        Intent intentOut = new Intent("com.weather.forecast.weatherchannel.weather.unlock");
        context.sendBroadcast(intentOut);
    }

    /**
     * Has no methods; the constructor only stores the instance given for it.
     */
    public interface ScreenCallback {
    }

    /**
     * One instance per page. bindBannerLayout fills the banner group of fields and bindHomeLayout
     * the detail group; the other group stays null in that instance.
     */
    private class LockScreenViews {
        LinearLayout leftLayout;
        ImageView thumbnailView;

        TextView temperatureView;
        TextView tempUnitView;
        TextView maxTempView;
        TextView minTempView;
        TextView windSpeedView;
        TextView summaryView;
        TextView timeHourView;
        TextView amPmView;
        TextView dateView;
        TextView addressView;
        UnlockBar unlockBar;
        ImageView settingsButton;
        ImageView cameraButton;

        /**
         * Built by the first showSettingsDialog call for this holder, then reused; a new holder
         * from instantiateItem starts without one.
         */
        private Dialog settingsDialog;
        RecyclerView hourlyBannerList;

        TextView temperatureDetailsView;
        TextView tempUnitDetailsView;
        TextView maxTempDetailsView;
        TextView minTempDetailsView;
        TextView windDetailsView;
        TextView windSpeedDetailsView;
        TextView summaryDetailsView;
        TextView lockNameView;
        TextView humidityView;
        TextView precipitationView;
        TextView feelsLikeView;
        TextView sunriseView;
        TextView dewPointView;
        TextView cloudCoverView;
        TextView pressureView;
        TextView sunsetView;
        TextView chanceOfRainView;
        TextView uvIndexView;
        TextView moonPhaseView;
        ImageView moonIconView;
        ImageView precipIconView;
        ImageView weatherIconView;
        ImageView shareButton;
        ImageView rateButton;

        RecyclerView hourlyDetailsList;
        RecyclerView dailyList;

        LinearLayout adTopLayout;
        LinearLayout adBottomLayout;
        LinearLayout adBannerLayout;

    }
}
