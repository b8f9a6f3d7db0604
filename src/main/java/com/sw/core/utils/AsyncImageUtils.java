/*
 * Static front for image loading that logs each image URL at debug level. It then hands the call
 * to one shared AsyncImageLoader instance or to that class's static loadImageFromUrl.
 */
package com.sw.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * @ClassName: AsyncImageUtils
 * @Description: 异步下载图片工具类
 */
public class AsyncImageUtils {

	private static final String TAG = AsyncImageUtils.class.getSimpleName();

	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public static Drawable loadDrawable(Context context , String imageUrl, AsyncImageLoader.ImageCallback imageCallback) {
		LogUtils.d(TAG, "load image from:" + imageUrl);
		return asyncImageLoader.loadDrawable(context , imageUrl, imageCallback);
	}

	public static Drawable loadImageFromUrl(Context context , String imageUrl) {
		LogUtils.d(TAG, "load image from:" + imageUrl);
		return AsyncImageLoader.loadImageFromUrl(context , imageUrl);
	}

}
