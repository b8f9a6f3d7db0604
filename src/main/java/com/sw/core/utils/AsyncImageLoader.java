/*
 * Loads images from URLs on background threads and keeps them in a memory cache of soft references
 * keyed by URL. loadDrawable returns a cached image at once. Otherwise it starts one thread per
 * call and delivers the result through a Handler on the main looper, which also fills the cache.
 * loadImageFromUrl does the blocking fetch and decode and can be called on its own.
 */
package com.sw.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * @ClassName: AsyncImageLoader
 * @Description: 异步加载图片, 内存缓存
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim images under memory pressure; a cleared entry counts
	 * as a miss and the image is fetched again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 已缓存时直接返回图片; 否则返回null, 在后台线程加载, 完成后在主线程回调imageCallback
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Built on the main looper, so the callback and the cache write run on the main thread
		// whatever thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				imageCallback.imageLoaded(drawable, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				// A null drawable is sent too, so the callback learns of a failure, but nothing is
				// cached for it.
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	/**
	 * 从网络读取图片, 失败时返回null
	 */
	public static Drawable loadImageFromUrl(Context context, String imageUrl) {
		InputStream is = null;
		try {
			// The connect time-out is 10 s and the read time-out 20 s; when either expires, the
			// exception path returns null.
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpClientUtils.url(imageUrl)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// decodeStream gives null for data that is not a decodable image.
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					// Close errors are ignored because the result is already decided.
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 图片加载完成回调, 加载失败时drawable为null
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
