/*
 * A seek bar that works as a slide-to-unlock control. It reports an unlock only when the user lets
 * go at 90 or more on its 0–100 scale, and it always snaps back to 0. For example, a release at 95
 * fires onUnlock, while a release at 80 only resets the bar.
 */
package com.weather.forecast.weatherchannel.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private OnUnlockListener listener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called after construction. The constructor sets no range and registers no listener,
     * so without this call releases are never handled.
     */
    public void init() {
        setMax(100);
        setProgress(0);
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() >= 90 && listener != null) listener.onUnlock();
        // Runs on every release, whether or not it unlocked, so the thumb never stays part-way.
        setProgress(0);
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
