/*
 * Lets the user pick the widget opacity on a seek bar and preview it on an image before saving.
 * The bar starts at the stored opacity times 100, and each move only changes the preview's alpha.
 * Nothing is stored until the apply button saves progress divided by 100, refreshes the widgets
 * and shows a confirmation toast. A dark background image is shown or hidden from the same stored
 * flag the widget list screen reads.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.widgets.WidgetSettings;

public class ChangeOpacityFragment extends Fragment {
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;
    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    Unbinder unbinder;
    /**
     * Taken in onCreate, so it is set before onCreateView reads the stored opacity.
     */
    private Context context;

    public static ChangeOpacityFragment newInstance() {
        Bundle args = new Bundle();
        ChangeOpacityFragment fragment = new ChangeOpacityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Opacity is stored as a fraction. For example, 0.75 becomes progress 75, and 0.333 is cut
        // to 33 by the int cast.
        seekBarOpacity.setProgress((int) (WidgetSettings.getWidgetOpacity(context) * 100));
        ivBackgroundPreview.setAlpha(WidgetSettings.getWidgetOpacity(context));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Preview only: progress 40 gives alpha 0.4, and the stored value stays untouched
                // until apply.
                ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // A missing value reads as false, which hides the dark image.
        boolean isDarkBackground = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkBackground) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply() {
        // The saved value is the bar position as a fraction, so 75 is stored as 0.75. The widgets
        // are refreshed right after so they pick up the new value.
        WidgetSettings.setWidgetOpacity(context, seekBarOpacity.getProgress() / 100f);
        WeatherFormatter.updateWidgets(context);
        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    // Intentionally empty: swallows clicks on the container.
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }
}
