/*
 * Base FrameLayout for radar views. Its constructor keeps the context as the owning
 * BaseRadarActivity when it is one and calls that activity's onReady.
 */
package com.weather.forecast.weatherchannel.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

import com.weather.forecast.weatherchannel.radar.RadarView;

public abstract class BaseRadarWidget extends FrameLayout implements RadarView {

    private BaseRadarActivity activity;

    public BaseRadarWidget(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        // A context that is not itself a BaseRadarActivity, such as a ContextWrapper around one,
        // leaves activity null and skips onReady.
        if (context instanceof BaseRadarActivity) {
            this.activity = (BaseRadarActivity) context;
            this.activity.onReady();
        }
    }

    public BaseRadarActivity getBaseActivity() {
        return activity;
    }

    protected abstract void initialize();
}
