package com.privaria.project.browser.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.imageloader.cache.BitmapCache;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.utils.ImageCallback;
import com.privaria.project.browser.utils.ImageLoader;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private final Drawable[] loaded = new Drawable[1];

	private void waitFor(Object[] slot) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (slot[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private boolean clearCache() throws InterruptedException {
		ServiceController<ClearCacheService> service = Robolectric.buildService(ClearCacheService.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return shadowOf(service.get()).isStoppedBySelf();
	}

	@Test
	public void imagesKeptInTheApplicationsFolderWhichTheServiceRemovesPastFiveMegabytes() throws Exception {
		TestHost.phone();
		BitmapCache.clearMemoryCache(); // the memory cache outlives a test in the same sandbox
		MainApplication app = new MainApplication();
		app.onCreate();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		String url = "http://platform.example:8080/jisu_broswer/images/browser_bg_youku.png";
		assertNull(ImageLoader.getInstance().loadDrawable(view, url, new ImageCallback() {
			public void onImageReady(ImageView imageView, Drawable drawable, String u) {
				loaded[0] = drawable;
			}
		}));
		waitFor(loaded);
		assertNotNull(loaded[0]);
		File dir = new File(Environment.getExternalStorageDirectory(), "17VEEBrowser/imageCache");
		assertEquals(1, dir.list().length);
		assertNotNull(ImageLoader.getInstance().loadDrawable(view, url, null));
		app.onLowMemory();
		loaded[0] = null;
		assertNull(ImageLoader.getInstance().loadDrawable(view, url, new ImageCallback() {
			public void onImageReady(ImageView imageView, Drawable drawable, String u) {
				loaded[0] = drawable;
			}
		}));
		waitFor(loaded);

		assertTrue(clearCache());
		assertTrue(dir.isDirectory());
		RandomAccessFile big = new RandomAccessFile(new File(dir, "big"), "rw");
		big.setLength(5 * 1024 * 1024);
		big.close();
		assertTrue(clearCache());
		assertFalse(dir.exists());
	}
}
