/*
 * Robolectric unit tests for the util helpers, RecycleBin and PayResult, each running one helper
 * alone and checking its edge cases. The preference tests work on the application's real
 * SharedPreferences. Date, money and string tests use plain values.
 */
package com.torrinia.system.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.entity.RecycleBin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void configRoundTripAndFirstStartDefault() {
		Context context = RuntimeEnvironment.getApplication();
		// Nothing has been saved yet, so loading gives the defaults: not logged in and a first
		// start.
		ConfigEntity fresh = PreferenceStore.loadConfig(context);
		assertFalse(fresh.isLogin);
		assertTrue(fresh.isFirst);
		ConfigEntity config = new ConfigEntity();
		config.ukey = "u1";
		config.pwkey = "p1";
		config.username = "张三";
		config.isLogin = true;
		PreferenceStore.saveConfig(context, config);
		ConfigEntity loaded = PreferenceStore.loadConfig(context);
		assertEquals("u1", loaded.ukey);
		assertEquals("p1", loaded.pwkey);
		assertEquals("张三", loaded.username);
		assertTrue(loaded.isLogin);
		// After any save, loading reports the app as started before.
		assertFalse(loaded.isFirst);
	}

	@Test
	public void searchHistoryIsOneCommaJoinedStringWithoutDuplicates() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceStore.addSearchHistory(context, "手机");
		PreferenceStore.addSearchHistory(context, "衬衫");
		// A repeated term is not added again and keeps its first place, so the stored string is
		// 手机,衬衫.
		PreferenceStore.addSearchHistory(context, "手机");
		assertEquals("手机,衬衫", history(context));
		PreferenceStore.removeSearchHistory(context, "衬衫");
		assertEquals("手机", history(context));
		PreferenceStore.addSearchHistory(context, "水杯");
		// Removing null clears the whole history and leaves an empty string rather than a missing
		// key.
		PreferenceStore.removeSearchHistory(context, null);
		assertEquals("", history(context));
	}

	private String history(Context context) {
		// Reads the raw stored string from the search_history file in private mode 0, so the tests
		// see the exact comma-joined format.
		return context.getSharedPreferences("search_history", 0).getString("search_history", null);
	}

	@Test
	public void activityStackTopFallsBackToMainAndFinishesAllPushed() {
		ActivityStack stack = new ActivityStack();
		Activity main = Robolectric.buildActivity(Activity.class).create().get();
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		// The stack is not ready until init sets its base activity, which the top falls back to
		// when nothing is pushed.
		assertFalse(stack.isReady());
		stack.init(main);
		assertTrue(stack.isReady());
		assertSame(main, stack.getTopActivity());
		stack.push(first);
		stack.push(second);
		assertSame(second, stack.getTopActivity());
		stack.pop();
		assertSame(first, stack.getTopActivity());
		stack.push(second);
		// Finishes every pushed activity but leaves the base one running.
		stack.finishActivities();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(main.isFinishing());
		// Three pops on two entries: the extra pop does not throw and never removes the base.
		stack.pop();
		stack.pop();
		stack.pop();
		assertSame(main, stack.getTopActivity());
	}

	@Test
	public void dateParsesServerTimeAndSplitsDuration() {
		long start = DateUtil.parseDateTime("2026-12-16 10:00:00");
		long end = DateUtil.parseDateTime("2026-12-17 12:30:05");
		// From 10:00:00 to 12:30:05 on the next day is 1 day, 2 hours, 30 minutes and 5 seconds.
		assertArrayEquals(new int[]{1, 2, 30, 5}, DateUtil.splitDuration(end - start));
		// Text in another format, or null, parses to 0; a negative duration splits to all zeros.
		assertEquals(0, DateUtil.parseDateTime("16.12.2026"));
		assertEquals(0, DateUtil.parseDateTime(null));
		assertArrayEquals(new int[]{0, 0, 0, 0}, DateUtil.splitDuration(-5000));
	}

	@Test
	public void moneySumsAreExactToTheCent() {
		// Plain double addition gives 0.30000000000000004, so the zero delta demands the exact
		// 0.3.
		assertEquals(0.3, PreciseMath.add2(0.1, 0.2), 0);
		assertEquals(59.7, PreciseMath.multiply2(3, 19.9), 0);
		// The double for 1.005 lies just under it, so rounding the double alone would give 1.00;
		// the expected value is 1.01.
		assertEquals(1.01, PreciseMath.multiply2(1.005, 1), 0);
	}

	@Test
	public void phoneCheckAndLenientNumbers() {
		assertTrue(StringUtil.isPhoneNumber("13812345678"));
		// An 11-digit number with 13 as its first two digits passes; 12 there, ten digits, or null
		// all fail.
		assertFalse(StringUtil.isPhoneNumber("12812345678"));
		assertFalse(StringUtil.isPhoneNumber("1381234567"));
		assertFalse(StringUtil.isPhoneNumber(null));
		assertEquals(0, StringUtil.toInt("abc"));
		assertEquals(0, StringUtil.toInt(null));
		assertEquals(3, StringUtil.toInt(" 3 "));
		assertEquals(0, StringUtil.toDouble("¥5"), 0);
		assertEquals(12.5, StringUtil.toDouble("12.50"), 0);
		// Full-width letters, digits and the exclamation mark become ASCII, and U+3000 becomes a
		// plain space.
		assertEquals("Aa1 !", StringUtil.toHalfWidth("Ａａ１\u3000！"));
	}

	@Test
	public void recycleBinReusesPagesByViewType() {
		Context context = RuntimeEnvironment.getApplication();
		RecycleBin bin = new RecycleBin();
		bin.setViewTypeCount(2);
		View page = new View(context);
		bin.addScrapView(page, 3, 1);
		assertNull(bin.getScrapView(3, 0));
		// A scrap view is found by view type alone, at any position, and is removed once it is
		// returned.
		assertSame(page, bin.getScrapView(5, 1));
		assertNull(bin.getScrapView(3, 1));
		bin.addScrapView(page, 3, 1);
		// Scrapping the active views keeps the scrap already added.
		bin.scrapActiveViews();
		assertSame(page, bin.getScrapView(3, 1));
	}

	@Test
	public void payResultReadsTheStatus() {
		// Values come from the braces after each key; null input leaves the fields null.
		PayResult result = new PayResult("resultStatus={6001};memo={用户取消};result={}");
		assertEquals("6001", result.resultStatus);
		assertEquals("用户取消", result.memo);
		assertNull(new PayResult(null).resultStatus);
	}
}
