/*
 * Counts down a day, hour, minute and second value on screen. setTime only stores and shows the
 * value. start cancels any pending tick and posts one that subtracts a second and reposts itself
 * until all fields are zero.
 */
package com.torrinia.system.wibget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时：setTime设置剩余的天、时、分、秒，start后每秒减一秒，到0停止
 */
public class CountDownTimerView extends TextView {
	private int day, hour, minute, second;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Showing the time after countDown puts the final 00:00:00 on screen, even on the last
			// tick.
			if (countDown()) {
				postDelayed(this, 1000);
			}
			showTime();
		}
	};

	public CountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTime(int day, int hour, int minute, int second) {
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		showTime();
	}

	public void start() {
		removeCallbacks(tick);
		postDelayed(tick, 1000);
	}

	/** 减一秒，返回是否还有剩余时间 */
	private boolean countDown() {
		if (second > 0) {
			second--;
		} else if (minute > 0) {
			minute--;
			second = 59;
		} else if (hour > 0) {
			hour--;
			minute = 59;
			second = 59;
		} else if (day > 0) {
			// Borrowing example: 1 day 00:00:00 becomes 0 days 23:59:59.
			day--;
			hour = 23;
			minute = 59;
			second = 59;
		}
		// When all fields are already zero, nothing changes and this returns false, which stops
		// the reposting.
		return day + hour + minute + second > 0;
	}

	private void showTime() {
		String time = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
		// For example, 2, 5, 3, 9 shows 2天 05:03:09.
		setText(day > 0 ? day + "天 " + time : time);
	}
}
