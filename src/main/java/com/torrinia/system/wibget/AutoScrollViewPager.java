/*
 * A self-reposting scrollTask advances the page every interval, and keeps running even when the
 * adapter has too few pages. setAutoScrollDurationFactor replaces the pager's scroller with one
 * that stretches each scroll duration.
 */
package com.torrinia.system.wibget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private DurationScroller scroller;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				// Wraps past the end: with 4 pages and item 3 showing, next is 4, so item 0 is
				// shown.
				setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
			}
			// A new interval applies from the next repost.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** 翻页动画时长的倍数，值越大翻页越慢 */
	public void setAutoScrollDurationFactor(double factor) {
		if (scroller == null) {
			try {
				// Uses reflection on ViewPager's mScroller and sInterpolator fields. If either
				// lookup fails, the method returns and the factor is not applied.
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
				interpolator.setAccessible(true);
				scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
				field.set(this, scroller);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		scroller.factor = factor;
	}

	public void startAutoScroll() {
		// Removing any pending task first keeps repeated calls from running two loops.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	private static class DurationScroller extends Scroller {
		double factor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, factor 3 turns a 200 ms scroll into 600 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
