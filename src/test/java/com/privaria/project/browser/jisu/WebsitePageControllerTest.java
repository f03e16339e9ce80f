/*
 * Robolectric tests of WebsitePageController, which builds the home page from link data: the
 * bundled links.json, or a copy cached under urlcache in the cache_url preferences. The tests
 * cover the six top sites and the category tabs, and a tab that opens and closes its section. They
 * also check that cached data missing a category name gives way to the bundled links and that a
 * reused grid cell drops its old icon. The last test checks that checkRemoteUpdate saves new links
 * only when the server version is higher.
 */
package com.privaria.project.browser.jisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser_speed.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WebsitePageControllerTest {

	private Activity activity;
	private SharedPreferences cache;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		// selectedTab is static, so it is reset to -1 to keep a tab selected by an earlier test
		// from carrying over.
		WebsitePageController.selectedTab = -1;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		cache = activity.getSharedPreferences("cache_url", Context.MODE_PRIVATE);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homePageShowsTopSitesAndTabsAndTabsOpenTheirSection() throws Exception {
		WebsitePageController controller = new WebsitePageController(activity);
		// The links are loaded before the view is created, the same order every test here uses.
		controller.loadCachedUrls();
		View root = controller.createView();
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) root.findViewById(R.id.myListView);
		GridView top = (GridView) root.findViewById(R.id.browser_myGrid);
		assertEquals(6, top.getChildCount());
		assertEquals("百度", text(top.getChildAt(0), R.id.browser_tvTitle));
		assertEquals("二维码", text(top.getChildAt(5), R.id.browser_tvTitle));
		// List item 1 is the view holding the first row of tabs, and item 2 holds the row with the
		// fourth tab.
		View tabs = (View) list.getAdapter().getItem(1);
		assertEquals("名站", text(tabs, R.id.tv_item1));
		assertEquals("购物", text((View) list.getAdapter().getItem(2), R.id.tv_item4));
		assertEquals("生活", text(root, R.id.tv_item_fake2));

		TextView tab = (TextView) tabs.findViewById(R.id.tv_item1);
		View section = tabs.findViewById(R.id.ll_first_title);
		// A first click selects the tab, colours it and shows its section. A second click on the
		// same tab hides the section and unselects the tab.
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, section.getVisibility());
		assertTrue(tab.isSelected());
		assertEquals(activity.getResources().getColor(R.color.title_textcolor_s), tab.getCurrentTextColor());
		assertEquals("网易", text(section, R.id.tv_item));
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, section.getVisibility());
		assertFalse(tab.isSelected());
	}

	/**
	 * Applies one text replacement to the bundled links.json, stores the result as urlcache and
	 * builds the page from it, so each test changes exactly one field of the cache.
	 */
	private View homeFromCache(String from, String to) {
		cache.edit().putString("urlcache", WebsitePageController.readAssetFile("links.json", activity)
				.replace(from, to)).commit();
		WebsitePageController controller = new WebsitePageController(activity);
		controller.loadCachedUrls();
		View root = controller.createView();
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	@Test
	public void cachedLinksMissingACategoryNameGiveWayToTheBundledLinks() throws Exception {
		// Renames one category's name key, so the cached data lacks that name. The tabs must still
		// show every category name, taken from the bundled file.
		View root = homeFromCache("\"BigcategoryName\": \"生活\"", "\"name\": \"生活\"");
		assertEquals("名站", text(root, R.id.tv_item_fake1));
		assertEquals("生活", text(root, R.id.tv_item_fake2));
		assertEquals("购物", text(root, R.id.tv_item_fake4));
	}

	@Test
	public void aReusedCellForASiteWithNoIconLosesTheIconOfItsFormerSite() throws Exception {
		GridView top = (GridView) homeFromCache("\"icon\": \"youku\"", "\"icon\": \"none\"")
				.findViewById(R.id.browser_myGrid);
		View cell = top.getChildAt(0);
		// Rebinds the first cell to position 4, whose site now has an unknown icon name. The cell
		// must show the new title and no background left over from position 0.
		top.getAdapter().getView(4, cell, top);
		assertEquals("优酷", text(cell, R.id.browser_tvTitle));
		assertNull(cell.findViewById(R.id.browser_ivIcon).getBackground());
	}

	@Test
	public void aHigherServerVersionSavesTheNewLinksAnEqualOneChangesNothing() throws Exception {
		// the check's background work runs at once, so each check has ended before the test looks
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		WebsitePageController controller = new WebsitePageController(activity);
		controller.checkRemoteUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		// The stored version starts at the default 0 and must become 2, and the saved links must
		// include the new entries.
		assertEquals(2, cache.getInt("urlsVersion", 0));
		assertTrue(cache.getString("urlcache", "").contains("netease"));

		// A marker value is written while the stored version is 2. The second check, with an equal
		// version, must leave the marker untouched.
		cache.edit().putString("urlcache", "[]").commit();
		controller.checkRemoteUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", cache.getString("urlcache", null));
	}
}
