/*
 * Adds ListView-style view recycling to a ViewPager. Pages removed in destroyItem go into a
 * RecycleBin together with their position and view type. instantiateItem asks the bin for a page
 * of the same type and hands it to the subclass's getView as convertView. Subclasses implement
 * only getView and may override the view type methods, while the page methods are final.
 * notifyDataSetChanged scraps the bin's active views before the base adapter notifies the pager.
 */
package com.torrinia.system.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torrinia.system.entity.RecycleBin;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
	
    /**
     * The bin is created once, and the constructor tells it the number of view types.
     */
    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // getViewTypeCount runs here during construction, before a subclass's own field
        // initializers, so an override must not depend on those fields.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    /**
     * 默认的getViewTypeCount()方法返回 1
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * 默认的getItemViewType() 方法 返回 0。
     * 如果getViewTypeCount() 等于1, 那这个方法就不应该被重写.
     * 这个方法返回的范围应该是从0开始并且小于最大的ViewType数. 也就是说如果getViewTypeCount() 等于2, 那么getItemViewType()的返回值应该是 0 或者 1。
     * 返回 -1 时该View不会被回收。
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * 抽象方法 请在子类中实现该方法，返回该位置要显示的View
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        // A view type of -1 keeps the page out of the bin, so it is only removed from the
        // container.
        int viewType = getItemViewType(position);
        if (viewType != -1){
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        // Without a usable scrap view, getView receives null and builds a new page.
        final View scrapView = viewType != -1 ? recycleBin.getScrapView(position, viewType) : null;
        View view = getView(position, scrapView, container);

        container.addView(view);
        return view;
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
    	// The bin is updated before the base call, which is what notifies the pager of the change.
    	recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }
}
