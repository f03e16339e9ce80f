package com.privaria.project.browser.jisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.cache.BitmapCache;
import com.imageloader.util.CacheUtils;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.jisu.adapter.HotwordGridAdapter;
import com.privaria.project.browser.jisu.model.BrowserItem;
import com.privaria.project.browser_speed.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotwordGridAdapterTest {

	private static BrowserItem site(String title, String icon) {
		BrowserItem item = new BrowserItem();
		item.title = title;
		item.keyword = icon;
		return item;
	}

	@Test
	public void bundledIconOrTheImageFetchedFromTheServer() throws Exception {
		TestHost.phone();
		BitmapCache.clearMemoryCache(); // the memory cache outlives a test in the same sandbox
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CacheUtils.setCacheDir(new File(activity.getCacheDir(), "imageCache"));
		List<BrowserItem> items = new ArrayList<BrowserItem>();
		items.add(site("百度", "baidu"));
		items.add(site("优酷", "youku"));
		View body = View.inflate(activity, R.layout.browser_gamebody, null);
		GridView grid = (GridView) body.findViewById(R.id.browser_myGrid);
		grid.setAdapter(new HotwordGridAdapter(grid, activity, items));
		activity.setContentView(body);
		shadowOf(Looper.getMainLooper()).idle();

		View bundled = grid.getChildAt(0);
		assertEquals("百度", ((TextView) bundled.findViewById(R.id.browser_tvTitle)).getText().toString());
		ImageView icon = (ImageView) bundled.findViewById(R.id.browser_ivIcon);
		assertEquals(R.drawable.browser_bg_baidu, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.browser_bg_cubes_default,
				shadowOf(bundled.findViewById(R.id.browser_rlBack).getBackground()).getCreatedFromResId());

		String url = "http://platform.example:8080/jisu_broswer/images/browser_bg_youku.png";
		ImageView fetched = (ImageView) grid.getChildAt(1).findViewById(R.id.browser_ivIcon);
		assertEquals(url, fetched.getTag());
		long end = System.currentTimeMillis() + 10000;
		while (fetched.getBackground() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(48, ((BitmapDrawable) fetched.getBackground()).getBitmap().getWidth());
		assertTrue(CacheUtils.getCacheFile(url).isFile());
	}
}
