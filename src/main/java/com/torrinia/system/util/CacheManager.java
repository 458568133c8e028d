/*
 * Sizes and clears cache directories. getSize sums file lengths recursively for display.
 * clearCache empties the image loader's caches and the app's internal and external cache
 * directories but keeps the directories themselves.
 */
package com.torrinia.system.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小的计算和清理
 */
public class CacheManager {

	/** 目录下所有文件的大小，如 "1.50MB" */
	public static String getFormattedFileSize(File dir) throws Exception {
		double size = getSize(dir);
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024. For example, 1572864 bytes is not below 1048576, so it
		// becomes 1572864 / 1048576, shown as "1.50MB".
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024 * 1024)) + "MB";
		}
		return df.format(size / (1024 * 1024 * 1024)) + "GB";
	}

	/** 清除应用缓存目录和图片缓存 */
	public static void clearCache(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
	}

	private static long getSize(File file) {
		// A null or missing file counts as 0 bytes, and a directory whose listFiles returns null
		// adds nothing.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are emptied before delete because File.delete fails on a non-empty
				// directory.
				deleteChildren(child);
				child.delete();
			}
		}
	}
}
