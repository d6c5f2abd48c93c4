/*
 * An ImageView subclass that adds only the two-argument constructor that layout inflation uses.
 */
package com.weather.forecast.weatherchannel.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KenBurnsView extends ImageView {
    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
