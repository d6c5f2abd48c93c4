/*
 * Butter Knife view binding for MainActivity. The constructor finds the loading overlay, dark
 * background and auto-start warning views in the source view and stores them in the activity's
 * fields. It also attaches debounced click listeners, and unbind later clears both the fields and
 * the listeners.
 */
package com.weather.forecast.weatherchannel;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.MPL.DriftRacerMPLTournament.R;

@SuppressWarnings("ALL")
public class MainActivity_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; a second call then sees null and throws.
	 */
	private MainActivity target;
	@Override
	public void unbind() {
		MainActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		target.mProgressLoading = null;
		target.ivDarkBackground = null;
		target.ivWarningAutoStartManager = null;

		// Listeners are removed so the views no longer hold the activity through the anonymous
		// click classes.
		progressLoadingView.setOnClickListener(null);
		progressLoadingView = null;
		warningAutoStartView.setOnClickListener(null);
		warningAutoStartView = null;
		splashView.setOnClickListener(null);
		splashView = null;
	}

	private View progressLoadingView;
	private View warningAutoStartView;
	private View splashView;

	public MainActivity_ViewBinding(final MainActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws if the id is missing, and its message names the field and method
		// that needed it.
		view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
		target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
		progressLoadingView = view;
		// The debounced listener ignores taps that come too close after one already handled, and
		// forwards the rest to fakeClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.fakeClick();
			}
		});

		target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);



		view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
		target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
		warningAutoStartView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showDialogAutoStartManager();
			}
		});

		// The splash layout gets a click handler but no field, so only its view is kept, for
		// unbind.
		view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
		splashView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.fakeClick();
			}
		});
	}
}
