/*
 * Stand-in for the image-loading library's disk cache settings: the folder where utils.ImageLoader keeps the
 * images it fetched (set by MainApplication; null while storage is not mounted, then nothing is kept on disk).
 */
package com.imageloader.util;

import java.io.File;

public class CacheUtils {

	private static File cacheDir;

	public static void setCacheDir(File dir) {
		cacheDir = dir;
	}

	/** The file that keeps the image of this URL, or null without a cache folder. */
	public static File getCacheFile(String url) {
		if (cacheDir == null) {
			return null;
		}
		cacheDir.mkdirs();
		return new File(cacheDir, Integer.toHexString(url.hashCode()));
	}
}
