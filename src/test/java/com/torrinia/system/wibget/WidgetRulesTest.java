/*
 * Robolectric tests that check custom widgets on one set-up activity by driving the main looper's
 * clock and touch events. Layout is measured at fixed sizes, timers and auto-scroll are advanced
 * with idleFor, and the wheel gets direct setCurrentItem calls and a simulated drag. Each
 * assertion pins down how one widget lays out, formats or moves.
 */
package com.torrinia.system.wibget;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrinia.system.wibget.citywidget.OnWheelChangedListener;
import com.torrinia.system.wibget.citywidget.WheelView;
import com.torrinia.system.wibget.citywidget.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * JUnit creates a new test instance per test, so every test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void tagLayoutWrapsChildrenOntoNewLinesWithTheirMargins() {
		TagLayout tags = new TagLayout(activity, null);
		for (int i = 0; i < 3; i++) {
			View tag = new View(activity);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(100, 20);
			params.rightMargin = 40;
			params.bottomMargin = 10;
			tags.addView(tag, params);
		}
		tags.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tags.layout(0, 0, 300, tags.getMeasuredHeight());
		// Each tag takes 100 + 40 = 140 across, so two fit in 300 but a third would need 420 and
		// wraps; each line is 20 + 10 = 30 high, giving 60 for two lines.
		assertEquals(60, tags.getMeasuredHeight());
		assertEquals(0, tags.getChildAt(0).getLeft());
		assertEquals(140, tags.getChildAt(1).getLeft());
		assertEquals(0, tags.getChildAt(1).getTop());
		assertEquals(0, tags.getChildAt(2).getLeft());
		// The wrapped tag starts again at the left, one line height of 30 down.
		assertEquals(30, tags.getChildAt(2).getTop());
	}

	@Test
	public void countDownTicksAcrossMinuteAndHour() {
		CountDownTimerView timer = new CountDownTimerView(activity, null);
		activity.setContentView(timer);
		// Arguments are days, hours, minutes and seconds, shown with a day prefix while days
		// remain.
		timer.setTime(1, 0, 0, 1);
		assertEquals("1天 00:00:01", timer.getText().toString());
		timer.start();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1天 00:00:00", timer.getText().toString());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The next second borrows from the day, and the prefix goes away once days reach zero.
		assertEquals("23:59:59", timer.getText().toString());
		timer.setTime(0, 0, 0, 1);
		// Three seconds from one second left stop at 00:00:00 rather than going negative.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:00:00", timer.getText().toString());
	}

	@Test
	public void autoScrollAdvancesEachIntervalAndWrapsToTheFirstPage() {
		AutoScrollViewPager pager = new AutoScrollViewPager(activity, null);
		FrameLayout root = new FrameLayout(activity);
		root.addView(pager, new FrameLayout.LayoutParams(300, 200));
		activity.setContentView(root);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(activity);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setAutoScrollDurationFactor(10);
		pager.setInterval(2000);
		pager.startAutoScroll();
		// The first move comes exactly at the 2000 ms interval: nothing at 1999, page 1 after one
		// more millisecond.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the last of three pages the pager wraps to page 0.
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void wheelKeepsItsCurrentItemInRangeAndReportsChanges() {
		WheelView wheel = new WheelView(activity, null);
		final List<String> events = new ArrayList<String>();
		wheel.addChangedListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[]{"北京", "上海", "广东"}));
		wheel.setCurrentItem(2);
		// Setting the item it already holds reports nothing, and an index past the three items is
		// ignored.
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(9);
		assertEquals(2, wheel.getCurrentItem());
		FrameLayout root = new FrameLayout(activity);
		root.addView(wheel);
		long now = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Dragging down 50 pixels turns the wheel back one item, from 2 to 1, so only two changes
		// are reported.
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 60, 0));
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 60, 0));
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("[0>2, 2>1]", events.toString());
	}
}
