/*
 * Shows the hour-by-hour forecast for one location and time, taken from a local cache or, on a
 * cache miss, from the network. newInstance packs the name, time zone, coordinates and time into
 * arguments. onCreate reads them back and creates a WeatherRequester that reports to this
 * fragment, and onCreateView then binds views and calls loadHourlyData. A cache hit goes straight
 * to showWeather. A miss starts a request whose reply arrives in onRequestSuccess, where it is
 * parsed, shown and saved under the same cache key. The loading flag starts true and is cleared
 * once data or a reply arrives, which gates the empty-state banner in updateBanners.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.lockscreen.ForecastListAdapter;
import com.weather.forecast.weatherchannel.database.ApplicationModules;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.request.WeatherRequester;
import com.weather.forecast.weatherchannel.WidgetUtils.TimeFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.ads.AdHelper;
import com.weather.forecast.weatherchannel.weather.ForecastType;

import java.util.ArrayList;
import java.util.List;

public class HourlyAddressFragment extends BaseFragment {

    private ArrayList<Object> hourlyList = new ArrayList<>();

    private ForecastListAdapter adapter;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private String addressName;
    private TextView timeView;
    private ListView listView;
    private View progressBar;
    private LinearLayout bannerBottom;
    private LinearLayout emptyBanner;
    private ImageView darkBackground;
    /**
     * Forecast time used for the cache lookup and the request; it is scaled by 1000 wherever it is
     * formatted, matching the millisecond offset passed beside it.
     */
    private long time;
    private DataDay dataDay;
    private double latitude, longitude;
    private WeatherRequester requester;
    private String timeZone;
    /**
     * Offset in milliseconds. It stays 0 until showWeather parses the entity's offset, so the
     * first header text is formatted without it.
     */
    private int offset = 0;
    private boolean currentAddress = false;
    /**
     * True until cached data or a request reply arrives; updateBanners fills the empty-state
     * banner only after it turns false.
     */
    private boolean loading = true;

    /**
     * Chooses the cache key used by loadHourlyData and onRequestSuccess: true selects the fixed
     * CURRENT_ADDRESS key instead of the address name. It should therefore be set before the view
     * is created.
     */
    public void setCurrentAddress(boolean currentAddress) {
        this.currentAddress = currentAddress;
    }

    /**
     * Optional and not stored in the arguments; when set, showWeather hands its moon phase to the
     * adapter.
     */
    public void setDataDay(DataDay dataDay) {
        this.dataDay = dataDay;
    }

    /**
     * The keys here must match those read in onCreate, where the presence of address_name signals
     * that arguments were supplied.
     */
    public static HourlyAddressFragment newInstance(String name, String timeZone, double latitude, double longitude, long time) {
        Bundle bundle = new Bundle();
        DebugLog.loge("address_name: " + name);
        bundle.putString("address_name", name);
        bundle.putString("timeZone", timeZone);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putLong("time", time);
        HourlyAddressFragment fragment = new HourlyAddressFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without address_name nothing is read and requester stays null; onCreateView then
            // returns the base view, and loading never starts.
            if (bundle.containsKey("address_name")) {
                addressName = bundle.getString("address_name");
                timeZone = bundle.getString("timeZone");
                latitude = bundle.getDouble("latitude");
                longitude = bundle.getDouble("longitude");
                time = bundle.getLong("time");
                requester = new WeatherRequester(this);
                DebugLog.loge("address_name: " + addressName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // addressName is set only by onCreate from newInstance arguments, so the hourly layout is
        // built only for fragments created that way.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            bindViews();
            loadHourlyData();
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);

        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);

        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        updateBanners();
        // The spinner stays visible until loadHourlyData finds cached data or finds no network, or
        // until a request returns.
        progressBar.setVisibility(View.VISIBLE);
        addressNameView.setText(addressName);
        // Initial header text, formatted while the offset is still 0; showWeather replaces it once
        // the real offset is known.
        timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatTime(time * 1000, offset, WeatherFormatter.getTimePattern(getContext())));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        boolean enable = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!enable) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadHourlyData() {
        // The current location is cached under a fixed key instead of its name
        String key = addressName;
        if (currentAddress) {
            key = "CURRENT_ADDRESS";
        }

        // Looks up a stored forecast for this time and key; null means nothing is cached and a
        // request is needed.
        WeatherEntity forecast = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, key);

        if (forecast != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(forecast);
        } else {
            // With no network, only a toast is shown and the spinner is hidden, leaving the list
            // empty.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Runs asynchronously; the reply comes back through onRequestSuccess or onRequestError
            // on this fragment.
            requester.getHourlyWeatherData(getContext(), latitude, longitude, time);
        }
    }

    public void updateBanners() {
        AdHelper.showBannerIn(bannerBottom, ForecastType.bannerAd);
        // bindViews calls this while loading is still true, so the empty banner appears only
        // through the later call in showWeather when no hours came back.
        if (!loading) {
            if(hourlyList.isEmpty()){
                AdHelper.showBannerIn(emptyBanner, ForecastType.bannerAd);
            }
        }
    }

    private void updateHourlyData(List<DataHour> data) {
        // A null list keeps whatever hourlyList already holds.
        if (data != null) {
            hourlyList.clear();
            hourlyList.addAll(data);
        }
    }

    /**
     * Clearing loading first lets the updateBanners call below fill the empty banner.
     */
    public void showWeather(WeatherEntity weatherEntity) {loading = false;
        if (weatherEntity != null) {
            // For example, an offset string of 5.5 gives 5.5 × 3,600,000 = 19,800,000 ms; an
            // unparsable number leaves the previous offset in place.
            try {
                // Offset is given in hours, converted to milliseconds
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            // Replaces the header set in bindViews, now using the parsed offset and the activity's
            // local date format.
            timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatLocalDate(getActivity(), time * 1000, offset));

            updateHourlyData(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // HOURLY mode with no daily list; the entity's time zone and the new offset drive the
            // row times.
            adapter = new ForecastListAdapter(getActivity(), hourlyList, null, weatherEntity.getTimezone(), offset, ForecastType.HOURLY, getTemperatureUnit(), getTimeFormat());
            if (dataDay != null) {
                adapter.setMoonPhase(dataDay.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // On an empty result, the list is hidden, the activity background changes and the
            // empty banner is requested.
            if (hourlyList.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.changeBackground(R.drawable.bg_search_location);
                updateBanners();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType type, String data, String requestTime) {
        super.onRequestSuccess(type, data, requestTime);
        // The spinner and the loading flag are cleared for any reply type, before checking whether
        // it is the hourly request.
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {

            WeatherEntity forecast = WeatherFormatter.parseWeather(data);
            if (forecast != null) {
                try {
                    // Only forecasts that have a current block are shown and cached; a parse that
                    // yields null is skipped.
                    if (forecast.getCurrently() != null) {
                        showWeather(forecast);

                        String key = addressName;
                        if (currentAddress) {
                            key = "CURRENT_ADDRESS";
                        }

                        // Saved after display, under the same key that loadHourlyData reads, with
                        // the request time passed along; any exception in this block is only
                        // logged.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), requestTime, key, forecast);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int errorCode, String msg) {
        super.onRequestError(requestType, errorCode, msg);
        // Only the spinner is hidden; loading stays true, so no empty banner appears after a
        // failed request.
        progressBar.setVisibility(View.GONE);
    }

}
