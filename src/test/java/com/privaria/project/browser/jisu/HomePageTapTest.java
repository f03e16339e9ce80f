/*
 * Robolectric test of MainActivity's home page, with web icon lookups shadowed. A tap on the first
 * top site must load a statistics URL that carries the current title, the stored uuid and the
 * site's address. A tap on a hot word that was loaded in the background must load a URL containing
 * that word. The activity is always torn down afterwards, even when an assertion fails.
 */
package com.privaria.project.browser.jisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.jisu.adapter.HomePageAdapter;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser_speed.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class HomePageTapTest {

	@Test
	public void aSiteTapLoadsItsStatsUrlAndAHotWordLoadsItsKeywords() throws Exception {
		TestHost.phone();
		// the adapter keeps the prefs of the first app it met in a static; each test has a new app
		ReflectionHelpers.setStaticField(HomePageAdapter.class, "prefs", null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			tapSitesAndHotWord(controller.get());
		} finally {
			// unregisters it from the service events, which outlive a test
			controller.pause().stop().destroy();
		}
	}

	private void tapSitesAndHotWord(MainActivity main) throws Exception {
		// Lets up to 500 ms of posted startup work run, so the grid has cells.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		GridView top = (GridView) main.findViewById(R.id.browser_myGrid);

		top.performItemClick(top.getChildAt(0), 0, 0);
		// Two seconds of looper time lets any delayed load after the tap run before the URL is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The expected URL takes the uuid from the systemsetting preferences. If none is stored,
		// the string holds null.
		String uuid = main.getSharedPreferences("systemsetting", Context.MODE_PRIVATE).getString("uuid", null);
		assertEquals("http://stats.example/browerstat/login.php?gameid=" + Common.currentTitle + "&uuid=" + uuid
				+ "&key=http://www.baidu.com/", shadowOf(main.getCurrentWebView()).getLastLoadedUrl());

		ListView list = (ListView) main.findViewById(R.id.myListView);
		// Adapter item 3 is a ready-made View holding hot words that arrive in the background. The
		// loop polls every 20 ms for up to 10 s, idling the looper each time, until its first text
		// view shows the expected word.
		View hot = (View) list.getAdapter().getItem(3);
		TextView word = (TextView) hot.findViewById(R.id.tv_hotword1);
		for (long end = System.currentTimeMillis() + 10000; !"小说".equals(word.getText().toString())
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		word.performClick();
		// Only part of the URL is checked: it must contain the escaped form of the tapped word.
		assertTrue(shadowOf(main.getCurrentWebView()).getLastLoadedUrl().contains("%E5%B0%8F%E8%AF%B4"));
	}
}
