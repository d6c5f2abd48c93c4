/*
 * Gives a LinearLayout a looping fade used as a loading indicator.
 */
package com.weather.forecast.weatherchannel.WidgetUtils.ads;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class LayoutAnimationUtils {

    public static void startLoadingAnimation(Context context, LinearLayout layout) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        // Reverse mode with infinite repeats makes the alpha go 1 → 0.3 → 1 endlessly, and each
        // leg lasts the platform's medium animation time.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        layout.startAnimation(animation);
    }
}
