package com.weather.forecast.weatherchannel.widget_guide;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.e.WeatherFormatter;

/**
 * One page of the guide, showing the text and image of a single GuideItem.
 */
public class PagerWidgetGuideItem extends g {
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    Unbinder unbinder;
    private GuideItem guideStep;

    public static PagerWidgetGuideItem newInstance(GuideItem item) {
        Bundle args = new Bundle();
        // The key must match the getParcelable key below. GuideItem travels through the arguments
        // as a Parcelable.
        args.putParcelable("widgetGuide", item);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Without arguments guideStep stays null. Only instances built by newInstance carry an
        // item, and the view step below dereferences it.
        if (j() != null) {
            guideStep = j().getParcelable("widgetGuide");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // Relies on guideStep having been read from the arguments when the fragment was created.
        tvStepDescription.setText(guideStep.title);

        WeatherFormatter.loadImage(l(), guideStep.weight, ivStepOfGuide, false);
    }

    @Override
    public void h() {
        super.h();
        unbinder.unbind();
    }
}
