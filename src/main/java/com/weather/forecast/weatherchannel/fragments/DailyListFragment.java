/*
 * Shows a list of daily forecasts that the caller supplies through fragment arguments; nothing is
 * fetched here. onCreateView inflates the layout, increments the shared
 * ForecastType.fragmentOpenCount and calls bindViews. bindViews makes the toolbar the activity's
 * action bar, shows the bottom banner, reads the days, offset, time zone and address name from the
 * arguments, and builds a ForecastListAdapter in DAILY mode. The days are copied into dailyList,
 * the list the adapter is given. refreshTemperatures and refreshPrecipitation build a new adapter
 * over that same list when display settings change.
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
import com.weather.forecast.weatherchannel.WidgetUtils.ads.AdHelper;
import com.weather.forecast.weatherchannel.weather.ForecastType;

import java.util.ArrayList;

public class DailyListFragment extends BaseFragment {

    /**
     * Object-typed copy of dayList that is passed to each adapter as the daily data; loadDayList
     * refills it in place rather than replacing it.
     */
    private ArrayList<Object> dailyList = new ArrayList<>();
    private ArrayList<DataDay> dayList = new ArrayList<>();
    private ForecastListAdapter adapter;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private LinearLayout bannerBottom;
    private String addressName;
    private ListView listView;
    private ImageView darkBackground;

    /**
     * Read from KEY_OFFSET and passed unchanged to every adapter built here; Bundle.getInt yields
     * 0 when the key is absent.
     */
    private int offset = 0;
    private String timeZone;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Static counter shared across fragments, incremented once per view creation, including
        // each time the view is recreated.
        ForecastType.fragmentOpenCount++;
        bindViews();
        return rootView;
    }

    /**
     * Clears before copying, so a second call does not append duplicate days.
     */
    private void loadDayList() {
        dailyList.clear();
        dailyList.addAll(dayList);
    }

    private void bindViews() {
        // getContext() must be an AppCompatActivity for the casts below, which install this
        // toolbar as its action bar with the up arrow shown.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateBanner();

        // Arguments are required here, and KEY_DAY must hold a serialized ArrayList of DataDay, as
        // the unchecked cast assumes.
        Bundle bundle = getArguments();
        dayList = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");

        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressNameView.setText(addressName);

        loadDayList();

        // null is passed for the hourly list and dailyList for the daily one. The temperature unit
        // and time format are read from BaseFragment at this moment.
        adapter = new ForecastListAdapter(getActivity(), null, dailyList, timeZone, offset, ForecastType.DAILY, getTemperatureUnit(), getTimeFormat());
        listView.setAdapter(adapter);
        // With no days, the list is hidden and the hosting activity switches to the
        // search-location background.
        if (dailyList.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.changeBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // Reads the shared preference on each call, default false, so calling it again after the
        // setting changes shows or hides the overlay to match.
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
        // The adapter is rebuilt here and in refreshPrecipitation so it reads the current temperature unit and time
        // format again.
        adapter = new ForecastListAdapter(getActivity(), null, dailyList, timeZone, offset, ForecastType.DAILY, getTemperatureUnit(), getTimeFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshPrecipitation() {
        super.refreshPrecipitation();
        adapter = new ForecastListAdapter(getActivity(), null, dailyList, timeZone, offset, ForecastType.DAILY, getTemperatureUnit(), getTimeFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
