/*
 * Feeds guide pages to a ViewPager. Each position gets a new PagerWidgetGuideItem fragment built
 * from the GuideItem at that index, and the page count is the list size.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    List<GuideItem> items;

    public GuidePagerAdapter(FragmentManager fm, List<GuideItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
