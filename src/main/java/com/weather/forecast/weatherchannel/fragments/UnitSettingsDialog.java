/*
 * Dialog that builds a labelled radio group for temperature, wind speed, pressure, precipitation
 * and time format, with the stored choice checked. On a change it saves the choice and asks the
 * host activity's BaseFragment instances that have a view to refresh. Temperature and time format
 * are stored as "true"/"false" strings through PreferenceHelper, and the other three as enum
 * constant names through SharedPreference.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;

import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment {
    private LinearLayout container;

    public static UnitSettingsDialog newInstance() {
        return new UnitSettingsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_unit_settings, parent, false);
        container = root.findViewById(R.id.ll_unit_settings);
        root.findViewById(R.id.tv_unit_settings_done).setOnClickListener(v -> dismiss());
        addGroup(R.string.lbl_temperature, new String[]{"°F", "°C"}, WeatherFormatter.isFahrenheit(getContext()) ? 0 : 1, i -> {
            // Index 0 is °F, so the stored string is "true" for Fahrenheit.
            PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "" + (i == 0), getContext());
            for (BaseFragment f : fragments()) f.refreshTemperatures();
        });
        String[] winds = new String[WindSpeed.values().length];
        // Labels are placed by ordinal, so radio index i maps back to WindSpeed.values()[i].
        for (WindSpeed w : WindSpeed.values()) winds[w.ordinal()] = WeatherFormatter.getWindSpeedUnitLabel(getContext(), w);
        // WindSpeed.valueOf throws if the stored name is not one of its constants; Kmh applies
        // only when nothing is stored.
        addGroup(R.string.lbl_wind_speed, winds, WindSpeed.valueOf(SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())).ordinal(), i -> {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.values()[i].toString());
            for (BaseFragment f : fragments()) f.refreshWind();
        });
        // These four labels must follow Pressure's declaration order, because the chosen index is
        // turned back into a constant with Pressure.values()[i].
        addGroup(R.string.lbl_pressure, new String[]{getString(R.string.unit_mbar), getString(R.string.unit_mmHg), getString(R.string.unit_inHg), getString(R.string.unit_hPa)},
                Pressure.valueOf(SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())).ordinal(), i -> {
            SharedPreference.setString(getContext(), "PRESSURE_UNIT", Pressure.values()[i].toString());
            for (BaseFragment f : fragments()) f.refreshPressure();
        });
        addGroup(R.string.lbl_precipitation, new String[]{getString(R.string.unit_mm), getString(R.string.unit_in)},
                Precipitation.valueOf(SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())).ordinal(), i -> {
            SharedPreference.setString(getContext(), "PRECIPITATION_UNIT", Precipitation.values()[i].toString());
            for (BaseFragment f : fragments()) f.refreshPrecipitation();
        });
        addGroup(R.string.lbl_time_format, new String[]{"12h", "24h"}, WeatherFormatter.is12HourFormat(getContext()) ? 0 : 1, i -> {
            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + (i == 0), getContext());
            for (BaseFragment f : fragments()) {
                f.updateTimeText();
                f.refreshTemperatures();
            }
        });
        return root;
    }

    private List<BaseFragment> fragments() {
        List<BaseFragment> list = new ArrayList<>();
        for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so the refresh hooks only run on fragments
            // whose views exist.
            if (f instanceof BaseFragment && f.getView() != null) list.add((BaseFragment) f);
        }
        return list;
    }

    private void addGroup(int title, String[] labels, int checked, OnChoice onChoice) {
        TextView label = new TextView(getContext());
        label.setText(title);
        // Inserting at childCount - 1 keeps the container's existing last child at the bottom
        // while groups stack above it in call order. With one child X, the label lands at index 0
        // ([label, X]), then the group at index 1 ([label, group, X]).
        container.addView(label, container.getChildCount() - 1);
        RadioGroup group = new RadioGroup(getContext());
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // generateViewId gives each button a unique id, so group.check and the listener's
            // findViewById can find it.
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            group.addView(button);
            // The initial button is checked before the listener is attached, so the starting
            // selection saves and refreshes nothing.
            if (i == checked) group.check(button.getId());
        }
        // The checked id is converted back into the button's position, and the callers use that
        // position as the label index.
        group.setOnCheckedChangeListener((g, id) -> onChoice.onChoice(g.indexOfChild(g.findViewById(id))));
        container.addView(group, container.getChildCount() - 1);
    }

    private interface OnChoice {
        void onChoice(int index);
    }
}
