/*
 * Application that points the image loader's disk cache at the same external-storage folder the
 * cache-clearing service trims, and empties the bitmap memory cache on low memory.
 */
package com.privaria.project.browser.games;

import android.app.Application;
import android.os.Environment;

import com.imageloader.cache.BitmapCache;
import com.imageloader.util.CacheUtils;
import com.privaria.project.browser.download.Utils;

import java.io.File;

public class MainApplication extends Application {

	/**
	 * 用于内存不足情况下清缓存。
	 */
	@Override
	public void onLowMemory() {
		BitmapCache.clearMemoryCache();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Without external storage, the cache directory is not set at all.
		if (Utils.checkSdcardAvailable()) {
			File sdDir = Environment.getExternalStorageDirectory();
			CacheUtils.setCacheDir(new File(sdDir, "17VEEBrowser" + "/imageCache"));
		}
	}

}
