/*
 * Binds NavigationDrawerFragment's view fields by id and routes clicks on the auto-start row to
 * onViewClicked. unbind clears those fields and the listener, and it may be called only once.
 */
package com.weather.forecast.weatherchannel.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.MPL.DriftRacerMPLTournament.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
	private NavigationDrawerFragment target;
	private View autoStartManagerView;

	public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
		this.target = target;

		View view;
		// The findRequired calls throw if a view id is missing from source, and the quoted text
		// names the field in the error message.
		target.tgShareLocationData = Utils.findRequiredViewAsType(source, R.id.tg_share_location_data, "field 'tgShareLocationData'", ToggleButton.class);
		target.llAutoStartManager = Utils.findRequiredViewAsType(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
		// This view is both a field and a click target, so it is fetched untyped once, cast for
		// the field, and kept so unbind can remove its listener.
		view = Utils.findRequiredView(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager' and method 'onViewClicked'");
		target.rlAutoStartManager = Utils.castView(view, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
		autoStartManagerView = view;
		// DebouncingOnClickListener ignores further clicks posted in the same frame, so rapid taps
		// call onViewClicked once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked();
			}
		});
		target.rlShareLocationData = Utils.findRequiredViewAsType(source, R.id.rl_share_location_data, "field 'rlShareLocationData'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		NavigationDrawerFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		target.tgShareLocationData = null;
		target.llAutoStartManager = null;
		target.rlAutoStartManager = null;
		target.rlShareLocationData = null;

		autoStartManagerView.setOnClickListener(null);
		autoStartManagerView = null;
	}
}
