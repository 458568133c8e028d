/*
 * Reads and writes the login config and the area in the config preferences file, and keeps search
 * history as one comma-joined string in its own file. History changes read the whole list, edit it
 * in memory and write it back with commit, which saves synchronously.
 */
package com.torrinia.system.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrinia.system.entity.ConfigEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地存储：登录配置、搜索历史、地区数据
 */
public class PreferenceStore {
	private static final String CONFIG = "config";
	/** SearchAutoAdapter 直接读取此文件和键，内容为逗号分隔的字符串 */
	private static final String SEARCH_HISTORY = "search_history";

	/** 上次获取验证码的时间（内存中） */
	public static long lastSyncTime;
	/** 上次获取验证码的手机号 */
	public static String defaultArea;

	public static ConfigEntity loadConfig(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		ConfigEntity config = new ConfigEntity();
		config.ukey = prefs.getString("ukey", null);
		config.username = prefs.getString("username", null);
		config.pwkey = prefs.getString("pwkey", null);
		config.level = prefs.getString("level", null);
		config.isLogin = prefs.getBoolean("isLogin", false);
		// isFirst defaults to true, so a config that was never saved reads as a first launch.
		config.isFirst = prefs.getBoolean("isFirst", true);
		return config;
	}

	public static void saveConfig(Context context, ConfigEntity config) {
		// Every key is rewritten. A null string removes its key, which loadConfig then reads back
		// as null.
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit()
				.putString("ukey", config.ukey)
				.putString("username", config.username)
				.putString("pwkey", config.pwkey)
				.putString("level", config.level)
				.putBoolean("isLogin", config.isLogin)
				.putBoolean("isFirst", config.isFirst)
				.commit();
	}

	public static String getArea(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString("area", null);
	}

	public static void saveArea(Context context, String area) {
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putString("area", area).commit();
	}

	/** 新词放在最前面，已有的词移到最前面 */
	public static void addSearchHistory(Context context, String word) {
		List<String> words = readSearchHistory(context);
		// remove drops only the first match. For history a,b,c, adding b gives b,a,c.
		words.remove(word);
		words.add(0, word);
		writeSearchHistory(context, words);
	}

	/** word为null时清空全部历史 */
	public static void removeSearchHistory(Context context, String word) {
		List<String> words = readSearchHistory(context);
		if (word == null) {
			words.clear();
		} else {
			words.remove(word);
		}
		writeSearchHistory(context, words);
	}

	private static List<String> readSearchHistory(Context context) {
		String history = context.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE)
				.getString(SEARCH_HISTORY, "");
		List<String> words = new ArrayList<String>();
		// Without this check, "".split(",") would yield one empty word.
		if (!StringUtil.isEmpty(history)) {
			// The words are copied into an ArrayList because Arrays.asList is fixed-size and the
			// callers add and remove entries.
			words.addAll(Arrays.asList(history.split(",")));
		}
		return words;
	}

	private static void writeSearchHistory(Context context, List<String> words) {
		StringBuilder sb = new StringBuilder();
		// A word containing a comma would read back as two words, and the list has no size limit.
		for (String w : words) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(w);
		}
		context.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE).edit()
				.putString(SEARCH_HISTORY, sb.toString()).commit();
	}
}
