/*
 * String helpers: emptiness and phone checks, lenient number parsing, trimming after the last dot,
 * and full-width to half-width conversion.
 */
package com.torrinia.system.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 大陆手机号：1开头的11位数字，第二位3到9 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9][0-9]{9}");
	}

	/** 转换失败时返回0 */
	public static double toDouble(String str) {
		try {
			// Catching Exception also covers null input, where trim throws NullPointerException.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 转换失败时返回0 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 去掉最后一个点及其后的部分，如"50.00"为"50"；没有点时原样返回 */
	public static String cutAtLastDot(String str) {
		// Null input throws here.
		int dot = str.lastIndexOf('.');
		return dot < 0 ? str : str.substring(0, dot);
	}

	/** 全角字符转半角，全角空格转为普通空格 */
	public static String toHalfWidth(String str) {
		if (str == null) {
			return null;
		}
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				chars[i] = ' ';
			} else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
				// The full-width block FF01 to FF5E maps onto ASCII 21 to 7E by subtracting
				// 0xFEE0. For example, U+FF21 becomes U+0041, A.
				chars[i] = (char) (chars[i] - 0xFEE0);
			}
		}
		return new String(chars);
	}
}
