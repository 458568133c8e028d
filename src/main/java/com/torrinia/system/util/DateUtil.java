/*
 * Converts server date-time strings to epoch milliseconds and splits a duration into day, hour,
 * minute and second fields.
 */
package com.torrinia.system.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具类，服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

	/** 解析失败时返回0 */
	public static long parseDateTime(String dateTime) {
		if (StringUtil.isEmpty(dateTime)) {
			return 0;
		}
		try {
			// A new SimpleDateFormat is made on each call because its instances are not safe to
			// share between threads.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 把毫秒时长拆成 {天, 时, 分, 秒}，负数按0处理 */
	public static int[] splitDuration(long millis) {
		long seconds = Math.max(0, millis / 1000);
		// For example, 90061000 ms gives 90061 s, which is 1 day, 1 hour, 1 minute and 1 second.
		return new int[]{(int) (seconds / 86400), (int) (seconds % 86400 / 3600),
				(int) (seconds % 3600 / 60), (int) (seconds % 60)};
	}
}
