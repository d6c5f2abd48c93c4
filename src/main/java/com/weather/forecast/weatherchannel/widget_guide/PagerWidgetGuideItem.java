/*
 * One page of the widget guide, showing a step's title text and loading its image resource into an
 * image view. The step travels in the arguments bundle as a Parcelable under the key widgetGuide.
 * onCreate reads it back and onViewCreated uses it.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;

public class PagerWidgetGuideItem extends Fragment {
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    Unbinder unbinder;
    private GuideItem guideStep;

    /**
     * Pages should be built here, because onCreate only reads the step from these arguments and
     * onViewCreated reads its fields.
     */
    public static PagerWidgetGuideItem newInstance(GuideItem item) {
        Bundle args = new Bundle();
        args.putParcelable("widgetGuide", item);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are kept when the fragment is recreated, so the step is restored from them
            // each time onCreate runs.
            guideStep = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvStepDescription.setText(guideStep.title);

        WeatherFormatter.loadImage(getContext(), guideStep.imageRes, ivStepOfGuide, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound text and image views when the view is destroyed.
        unbinder.unbind();
    }
}
