/*
 * Stand-in for the UMeng analytics SDK's page tracking as BaseFragment calls it
 * (a = page start, b = page end): it records nothing.
 */
package com.umeng.analytics;

public class b {

	public static void a(String page) {
	}

	public static void b(String page) {
	}
}
