package com.weather.forecast.weatherchannel.widget_guide;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.q;

import java.util.List;

/**
 * One page per GuideItem, in list order; the list is held by reference, not copied.
 */
public class GuidePagerAdapter extends q {

    List<GuideItem> items;

    public GuidePagerAdapter(l fm, List<GuideItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public g a(int position) {
        return PagerWidgetGuideItem.newInstance(items.get(position));
    }

    @Override
    public int b() {
        return items.size();
    }
}
