/*
 * Supplies the Universal Image Loader singleton and one lazily built set of avatar display
 * options.
 */
package com.galrilio.cup.utils;

import android.graphics.Bitmap;

import com.galrilio.cup.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 头像加载：GlobalContext 初始化过的 ImageLoader 和默认显示选项。
 */
public class ImageLoaderHelper {

	private static DisplayImageOptions defaultOptions;

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	// 加载中、地址为空或加载失败时都显示默认头像
	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		if (defaultOptions == null) {
			// Built on the first call and reused afterwards. RGB_565 stores two bytes per pixel
			// instead of four and has no alpha. Memory and disk caching let a repeated avatar skip
			// reloading.
			defaultOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.touxiang108)
					.showImageForEmptyUri(R.drawable.touxiang108)
					.showImageOnFail(R.drawable.touxiang108)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return defaultOptions;
	}
}
