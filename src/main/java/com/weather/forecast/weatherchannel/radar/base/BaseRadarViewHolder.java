/*
 * Base RecyclerView holder: bindPosition stores the position in the protected field, then calls
 * onBindItem, so binding code can read it there.
 */
package com.weather.forecast.weatherchannel.radar.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRadarViewHolder extends RecyclerView.ViewHolder {

    protected int position;

    public BaseRadarViewHolder(View itemView) {
        super(itemView);
    }

    public void bindPosition(int position) {
        this.position = position;
        onBindItem();
    }

    protected abstract void onBindItem();
}
