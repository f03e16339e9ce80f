/*
 * Stand-in for the image-loading library's memory cache: the bitmaps that utils.ImageLoader keeps by URL,
 * cleared by MainApplication on low memory.
 */
package com.imageloader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap get(String url) {
		return memory.get(url);
	}

	public static void put(String url, Bitmap bitmap) {
		memory.put(url, bitmap);
	}

	public static void clearMemoryCache() {
		memory.evictAll();
	}
}
