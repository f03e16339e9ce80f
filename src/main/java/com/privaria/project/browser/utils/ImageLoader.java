/*
 * Lazily created singleton that loads bitmaps by URL. A memory-cache hit returns a drawable
 * immediately. Otherwise a pool thread tries the disk cache file, then downloads the image,
 * writing it to that file when there is one. The result goes into the memory cache, and the
 * drawable, or null on failure, is posted to the callback on the main thread.
 */
package com.privaria.project.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.imageloader.cache.BitmapCache;
import com.imageloader.util.CacheUtils;
import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步读取网络图片: 先查内存缓存, 再查磁盘缓存目录, 最后下载; 完成后在UI线程回调
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * At most two images load at once; further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 有缓存时直接返回图片, 否则返回null并在后台读取, 读完后回调
	 */
	public Drawable loadDrawable(final ImageView imageView, final String url, final ImageCallback callback) {
		// Only this synchronous path returns non-null. Callers must handle both the return value
		// and the later callback.
		Bitmap cached = BitmapCache.get(url);
		if (cached != null) {
			return new BitmapDrawable(imageView.getResources(), cached);
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = load(imageView, url);
				final Drawable drawable = bitmap == null ? null : new BitmapDrawable(imageView.getResources(), bitmap);
				handler.post(new Runnable() {
					public void run() {
						// The same ImageView and URL are passed back, so the callback can tell
						// which request it belongs to.
						callback.onImageReady(imageView, drawable, url);
					}
				});
			}
		});
		return null;
	}

	private Bitmap load(ImageView imageView, String url) {
		File file = CacheUtils.getCacheFile(url);
		// A missing or undecodable cache file falls through to the network.
		Bitmap bitmap = file != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			HttpURLConnection conn = null;
			try {
				// 10000 is the timeout value passed to ConnectionFactory, in milliseconds.
				conn = ConnectionFactory.openConnection(new URL(url), imageView.getContext(), 10000);
				// Any status other than 200 returns null without caching anything.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				if (file == null) {
					bitmap = BitmapFactory.decodeStream(in);
				} else {
					// The response is copied to the cache file in 4096-byte chunks and then
					// decoded from that file, so the disk copy is filled on the first download.
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					bitmap = BitmapFactory.decodeFile(file.getPath());
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		if (bitmap != null) {
			// Results from both disk and network go into the memory cache, so the next request for
			// this URL returns synchronously.
			BitmapCache.put(url, bitmap);
		}
		return bitmap;
	}
}
