/*
 * Binds the guide fragment's four view fields and wires two click targets. The next-page layout
 * calls onNextGuide and the container calls fakeClick, each through ButterKnife's debouncing
 * listener. Both clickable views are kept in fields so unbind can remove their listeners as well
 * as null the view fields.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
  private AppWidgetsGuideFragment target;

  /**
   * Kept only so unbind can detach its listener.
   */
  private View nextPageView;

  private View containerView;

  public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target, View source) {
    this.target = target;

    View view;
    target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
    target.circlePager = Utils.findRequiredViewAsType(source, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
    target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
    target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_next_page, "method 'onNextGuide'");
    nextPageView = view;
    // Clicks reach onNextGuide through the debouncing wrapper rather than directly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetsGuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes a repeated unbind throw IllegalStateException instead of
    // clearing twice.
    this.target = null;

    target.pagerWidgetGuide = null;
    target.circlePager = null;
    target.tvNextGuide = null;
    target.ivNextGuide = null;

    // Listeners are removed so the views no longer reference the fragment through the anonymous
    // listener classes.
    nextPageView.setOnClickListener(null);
    nextPageView = null;
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
