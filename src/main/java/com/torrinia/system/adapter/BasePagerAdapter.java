/*
 * Shows a fixed list of ready-made Views as ViewPager pages. The page at a position is added to
 * the pager when it is instantiated and removed when it is destroyed, and the View object itself
 * serves as the page key.
 */
package com.torrinia.system.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<View>();

    public BasePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the page View itself as its key.
        return view == object;
    }
}
