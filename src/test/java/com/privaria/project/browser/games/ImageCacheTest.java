/*
 * Robolectric test, run with native graphics, that follows site icons through the grid adapter's
 * cache layers. A two-site grid is built. The first cell must use a bundled drawable, and the
 * second must get a 48-pixel-wide bitmap, fetched in the background and stored as the only file in
 * the image cache folder. The test then drops the memory cache through the application's
 * low-memory callback and expects a background reload. Last, it runs ClearCacheService twice: the
 * folder must survive while small and be gone once it holds five megabytes.
 */
package com.privaria.project.browser.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.imageloader.cache.BitmapCache;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.jisu.adapter.HotwordGridAdapter;
import com.privaria.project.browser.jisu.model.BrowserItem;
import com.privaria.project.browser_speed.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	private static BrowserItem site(String title, String icon) {
		BrowserItem item = new BrowserItem();
		item.title = title;
		item.icon = icon;
		return item;
	}

	private static ImageView icon(View cell) {
		return (ImageView) cell.findViewById(R.id.browser_ivIcon);
	}

	/**
	 * Polls until the view has a background or 10 s pass, sleeping 20 ms per round, so about 500
	 * rounds at most. Each round runs pending main-looper tasks so that a result posted from a
	 * background thread gets applied. On timeout it returns quietly and leaves the next assertion
	 * to fail.
	 */
	private static void waitFor(ImageView icon) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (icon.getBackground() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Starts ClearCacheService with start id 1 and waits up to 10 s for it to stop itself, which
	 * marks the end of its work. The boolean lets the caller assert that the service finished
	 * rather than timed out.
	 */
	private boolean clearCache() throws InterruptedException {
		ServiceController<ClearCacheService> service = Robolectric.buildService(ClearCacheService.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return shadowOf(service.get()).isStoppedBySelf();
	}

	@Test
	public void serverIconsAreKeptInTheApplicationsFolderDroppedFromMemoryWhenLowAndRemovedPastFiveMegabytes() throws Exception {
		TestHost.phone();
		BitmapCache.clearMemoryCache(); // the memory cache outlives a test in the same sandbox
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<BrowserItem> items = new ArrayList<BrowserItem>();
		items.add(site("百度", "baidu"));
		items.add(site("优酷", "youku"));
		View body = View.inflate(activity, R.layout.browser_gamebody, null);
		GridView grid = (GridView) body.findViewById(R.id.browser_myGrid);
		HotwordGridAdapter adapter = new HotwordGridAdapter(grid, activity, items);
		grid.setAdapter(adapter);
		activity.setContentView(body);
		shadowOf(Looper.getMainLooper()).idle();
		// The first site's icon must come from a bundled resource, checked by the resource id the
		// drawable was created from.
		assertEquals(R.drawable.browser_bg_baidu, shadowOf(icon(grid.getChildAt(0)).getBackground()).getCreatedFromResId());
		ImageView fetched = icon(grid.getChildAt(1));
		waitFor(fetched);
		assertEquals(48, ((BitmapDrawable) fetched.getBackground()).getBitmap().getWidth());
		// the bundled icon is not fetched: the folder holds the server's one alone
		File dir = new File(Environment.getExternalStorageDirectory(), "17VEEBrowser/imageCache");
		assertEquals(1, dir.list().length);

		// a new cell shows it from memory at once; after low memory it is read again in the background
		assertNotNull(icon(adapter.getView(1, null, grid)).getBackground());
		((MainApplication) RuntimeEnvironment.getApplication()).onLowMemory();
		// Clearing this cell's background gives waitFor something to watch, because the test
		// expects the background reload to set this cell's background again. The fresh cell built
		// next must start empty, since memory no longer holds the bitmap.
		fetched.setBackground(null);
		assertNull(icon(adapter.getView(1, null, grid)).getBackground());
		waitFor(fetched);
		assertEquals(48, ((BitmapDrawable) fetched.getBackground()).getBitmap().getWidth());

		assertTrue(clearCache());
		assertTrue(dir.isDirectory());
		RandomAccessFile big = new RandomAccessFile(new File(dir, "big"), "rw");
		// 5 * 1024 * 1024 = 5,242,880 bytes. This file of that length brings the folder to the
		// size at which the next clear removes it.
		big.setLength(5 * 1024 * 1024);
		big.close();
		assertTrue(clearCache());
		assertFalse(dir.exists());
	}
}
