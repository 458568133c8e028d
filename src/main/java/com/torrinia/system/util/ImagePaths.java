/*
 * Computes fixed file paths under an images folder in the app's internal files directory. The
 * static path fields stay null until getInstance has run once, because the instance constructor
 * fills them; advTopPath is the only per-instance field.
 */
package com.torrinia.system.util;

import android.content.Context;

import java.io.File;

/**
 * 本地保存的图片路径，在应用启动时根据应用的存储目录初始化
 */
public class ImagePaths {
	private static ImagePaths instance;

	/** 用户头像 */
	public static String userIconPath;
	/** 首页四个快捷按钮图标 */
	public static String homeBtn1Path, homeBtn2Path, homeBtn3Path, homeBtn4Path;
	/** 首页广告图片 */
	public static String advTitlePath, adv1Path, adv2Path, adv3Path, adv4Path, adv5Path, adv6Path;
	/** 顶部轮播图 */
	public String advTopPath;

	private ImagePaths(Context context) {
		File dir = new File(context.getApplicationContext().getFilesDir(), "images");
		// mkdirs makes sure the folder exists before any image is saved there; its result is
		// ignored.
		dir.mkdirs();
		String base = dir.getAbsolutePath() + File.separator;
		userIconPath = base + "user_icon.jpg";
		homeBtn1Path = base + "home_btn1.png";
		homeBtn2Path = base + "home_btn2.png";
		homeBtn3Path = base + "home_btn3.png";
		homeBtn4Path = base + "home_btn4.png";
		advTitlePath = base + "adv_title.png";
		adv1Path = base + "adv1.png";
		adv2Path = base + "adv2.png";
		adv3Path = base + "adv3.png";
		adv4Path = base + "adv4.png";
		adv5Path = base + "adv5.png";
		adv6Path = base + "adv6.png";
		advTopPath = base + "adv_top.png";
	}

	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static synchronized ImagePaths getInstance(Context context) {
		if (instance == null) {
			instance = new ImagePaths(context);
		}
		return instance;
	}
}
