/*
 * Builds image loader display settings and provides a listener that writes each finished bitmap to
 * a file path. Every getOptions call builds a new object; the shared options listener starts with
 * no path, so it saves nothing until setUrl is called.
 */
package com.torrinia.system.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageLoader 的显示参数
 */
public class ImageOptions {

	/** 顶部轮播图共用的加载监听 */
	public static ImageDisplayConfig options = new ImageDisplayConfig(null);

	/** 默认参数：内存和磁盘缓存，不设占位图 */
	public static DisplayImageOptions getOptions() {
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 默认参数，加载中、地址为空和加载失败时都显示 resId */
	public static DisplayImageOptions getOptions(int resId) {
		// cloneFrom copies the defaults, so only the three placeholder images are added here.
		return new DisplayImageOptions.Builder()
				.cloneFrom(getOptions())
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.build();
	}

	/**
	 * 图片加载完成后保存到本地路径，下次启动时没有网络也能显示
	 */
	public static class ImageDisplayConfig extends SimpleImageLoadingListener {
		private String savePath;

		public ImageDisplayConfig(String savePath) {
			this.savePath = savePath;
		}

		public void setUrl(String savePath) {
			this.savePath = savePath;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Skips saving when no path is set or no bitmap arrived. Otherwise the file at
			// savePath is overwritten as PNG, a format for which the quality argument is ignored.
			if (savePath == null || loadedImage == null) {
				return;
			}
			try {
				FileOutputStream out = new FileOutputStream(savePath);
				loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
