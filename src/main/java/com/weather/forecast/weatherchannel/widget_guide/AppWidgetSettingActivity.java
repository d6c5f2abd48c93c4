/*
 * A settings screen for home-screen widgets. Five switches are bound to WidgetSettings values, and
 * a fragment is hosted below them. The first three switches also redraw every widget right away
 * when changed, because they affect what the widget shows or does on tap. The last two only save
 * the value.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.FragmentNavigator;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.widgets.WidgetSettings;

public class AppWidgetSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each bind reads the stored value first, so each switch opens showing the saved state.
        bind(R.id.sw_show_setting_on_widget, WidgetSettings.isShowSettingOnWidget(this), checked -> {
            WidgetSettings.setShowSettingOnWidget(this, checked);
            WeatherFormatter.updateWidgets(this);
        });
        bind(R.id.sw_open_calendar, WidgetSettings.isOpenCalendarOnDateClick(this), checked -> {
            WidgetSettings.setOpenCalendarOnDateClick(this, checked);
            WeatherFormatter.updateWidgets(this);
        });
        bind(R.id.sw_open_alarm, WidgetSettings.isOpenAlarmOnTimeClick(this), checked -> {
            WidgetSettings.setOpenAlarmOnTimeClick(this, checked);
            WeatherFormatter.updateWidgets(this);
        });
        // These two only save the new value. Any visible effect waits until the widgets next
        // update.
        bind(R.id.sw_show_location_name, WidgetSettings.isShowCurrentLocationName(this),
                checked -> WidgetSettings.setShowCurrentLocationName(this, checked));
        bind(R.id.sw_show_date_time, WidgetSettings.isShowDateTime(this),
                checked -> WidgetSettings.setShowDateTime(this, checked));

        // Added only on first creation. After a recreation the fragment manager restores it, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentNavigator.addFragment(ChangeOpacityFragment.newInstance(), false, "ChangeOpacityFragment",
                    getSupportFragmentManager(), R.id.fr_opacity_container);
        }
    }

    private interface Toggle {
        void set(boolean checked);
    }

    /**
     * Sets the checked state before attaching the listener, so setting up the initial state does
     * not call the toggle and write the stored value back.
     */
    private void bind(int id, boolean checked, Toggle toggle) {
        SwitchCompat view = findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener((buttonView, isChecked) -> toggle.set(isChecked));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped base context is used for resources from the start of the activity's life.
        super.attachBaseContext(ApiKeyProvider.wrapContext(base));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
