/*
 * Shows the four-step add-widget guide as pages in a ViewPager with a circle page indicator, plus
 * a next control whose label and icon change on the last page. onViewCreated builds the step list,
 * the pager adapter and the indicator, then listens for page changes to refresh the control.
 * Tapping the control moves forward one page, or on the last page calls the activity's back
 * handling, which removes this fragment. Views are bound in onCreateView and unbound in
 * onDestroyView.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;
    private Context context;
    private GuidePagerAdapter pagerAdapter;
    /**
     * Page data, rebuilt in onViewCreated; its size decides which index counts as the last page.
     */
    private List<GuideItem> guideSteps = new ArrayList<>();
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        loadGuideSteps();
        // The step list is filled before the adapter is created, so the pager starts with all four
        // pages.
        pagerAdapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(pagerAdapter);
        circlePager.setViewPager(pagerWidgetGuide);

        // The page-change listener does not fire for the first page shown, so the control is set
        // for position 0 here.
        updateNextButton(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateNextButton(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void loadGuideSteps() {
        guideSteps.clear();
        guideSteps.add(new GuideItem(getString(R.string.lbl_guide_app_widgets_step_0),
                R.drawable.guide_step_0));
        guideSteps.add(new GuideItem(getString(R.string.lbl_guide_app_widgets_step_1),
                R.drawable.guide_step_1));
        guideSteps.add(new GuideItem(getString(R.string.lbl_guide_app_widgets_step_2),
                R.drawable.guide_step_2));
        guideSteps.add(new GuideItem(getString(R.string.lbl_guide_app_widgets_step_3),
                R.drawable.guide_step_3));
    }

    private void updateNextButton(int currentPosition) {
        // With four steps the last index is 3. Position 3 shows the got-it text with a check icon,
        // and positions 0 to 2 show next with an arrow.
        if (currentPosition == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
            // Leaving through the activity's back handling also restores its title and guide menu
            // item.
            getActivity().onBackPressed();
        } else {
            // Moves forward exactly one page; the page-change listener then updates the control.
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so they are not held after the view is gone.
        unbinder.unbind();
    }

    // Intentionally empty: swallows clicks on the container.
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }
}
