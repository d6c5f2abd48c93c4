/*
 * Shows the hourly forecast for a day whose data the caller has already loaded and passed through
 * fragment arguments. onCreateView inflates the hourly layout, increments
 * ForecastType.fragmentOpenCount and calls bindViews. bindViews sets up the toolbar and banner,
 * reads the hours, days, time zone, offset and address name, and builds a ForecastListAdapter in
 * HOURLY mode over both lists. The hours are copied into hourlyItems, and the three refresh
 * overrides repeat the adapter build.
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
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.lockscreen.ForecastListAdapter;
import com.weather.forecast.weatherchannel.models.weather.DataDay;
import com.weather.forecast.weatherchannel.models.weather.DataHour;
import com.weather.forecast.weatherchannel.WidgetUtils.ads.AdHelper;
import com.weather.forecast.weatherchannel.weather.ForecastType;

import java.util.ArrayList;

public class HourlyDayFragment extends BaseFragment {

    /**
     * Object-typed copy of hourlyList that is given to every adapter here; it stays empty when
     * KEY_HOURLY is absent.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Day list from KEY_DAY. Its first element must be a DataDay, because every adapter build
     * reads that element's moon phase.
     */
    private ArrayList<Object> dayList = new ArrayList<>();
    private ArrayList<DataHour> hourlyList = new ArrayList<>();

    private ForecastListAdapter adapter;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private String addressName;
    private TextView timeView;
    private ListView listView;
    private LinearLayout bannerBottom;
    private ImageView darkBackground;
    private int offset = 0;
    private String timeZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        ForecastType.fragmentOpenCount++;
        bindViews();
        return rootView;
    }

    /**
     * On a null list nothing is copied, so hourlyItems stays empty and bindViews hides the list.
     */
    private void copyHourlyList() {
        if (hourlyList == null) {
            return;
        }
        // Cleared first, so repeated calls do not duplicate hours.
        hourlyItems.clear();
        hourlyItems.addAll(hourlyList);
    }

    private void bindViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateBanner();

        // Arguments are required, and KEY_DAY must be non-null and non-empty because element 0 is
        // read below.
        Bundle bundle = getArguments();
        hourlyList = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dayList = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        copyHourlyList();

        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressNameView.setText(addressName);
        // The header shows only the hourly title, with no date.
        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        // Both the hourly items and the day list are passed in HOURLY mode; the temperature unit
        // and time format are read at this point.
        adapter = new ForecastListAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, ForecastType.HOURLY, getTemperatureUnit(), getTimeFormat());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no hours, the list is hidden and the activity background switches to the
        // search-location image.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.changeBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // Read on each call, default false, so it can be run again after the setting changes.
        boolean enable = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!enable) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        // Places the shared ForecastType.bannerAd into the bottom container.
        AdHelper.showBannerIn(bannerBottom, ForecastType.bannerAd);
    }

    @Override
    public void refreshTemperatures() {
        super.refreshTemperatures();
        // refreshTemperatures, refreshPrecipitation and updateTimeText all rebuild the adapter so it picks up the current temperature unit and
        // time format, and hand it the day's moon phase again.
        adapter = new ForecastListAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, ForecastType.HOURLY, getTemperatureUnit(), getTimeFormat());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshPrecipitation() {
        super.refreshPrecipitation();
        adapter = new ForecastListAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, ForecastType.HOURLY, getTemperatureUnit(), getTimeFormat());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTimeText() {
        super.updateTimeText();
        adapter = new ForecastListAdapter(getActivity(), hourlyItems, dayList, timeZone, offset, ForecastType.HOURLY, getTemperatureUnit(), getTimeFormat());
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
