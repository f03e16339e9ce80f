package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.games.ClearCacheService;
import com.privaria.project.browser.games.download.DownloadActivity;
import com.privaria.project.browser.ui.activities.ChangeSkinActivity;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser_speed.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** Issue 10, jobs 1-3: MainActivity's pop-up menu, skins on return, night mode and full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class MainMenuTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		TestHost.phone();
		Common.nightView = null;
		Common.nightMode = false;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the settings button; the pop-up menu it shows. */
	private View openMenu() {
		long now = SystemClock.uptimeMillis();
		main.findViewById(R.id.browser_SettingBtn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView();
	}

	private Intent tap(int item) {
		openMenu().findViewById(item).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenTheirScreensRefreshReloadsExitClearsAndFinishes() {
		main.loadUrl("http://m.news.example/page.html", false);
		assertEquals("com.privaria.project.browser.ui.activities.BookmarksHistoryActivity",
				tap(R.id.browser_menu_bookmark).getComponent().getClassName());
		Intent add = tap(R.id.browser_menu_bmadd);
		assertEquals("http://m.news.example/page.html", add.getStringExtra("EXTRA_ID_BOOKMARK_URL"));
		assertEquals(main.getCurrentWebView().getTitle(), add.getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));
		assertEquals(-1L, add.getLongExtra("EXTRA_ID_BOOKMARK_ID", 0));
		assertEquals(DownloadActivity.class.getName(), tap(R.id.browser_menu_download).getComponent().getClassName());
		assertEquals("com.privaria.project.browser.ui.activities.preferences.PreferencesActivity",
				tap(R.id.browser_menu_setting).getComponent().getClassName());
		assertEquals(ChangeSkinActivity.class.getName(), tap(R.id.browser_menu_skin).getComponent().getClassName());
		int reloads = shadowOf(main.getCurrentWebView()).getReloadInvocations();
		assertEquals(null, tap(R.id.browser_menu_refresh));
		assertEquals(reloads + 1, shadowOf(main.getCurrentWebView()).getReloadInvocations());

		while (shadowOf(main).getNextStartedService() != null) {
			// the download service that onResume starts
		}
		main.openOrCreateDatabase("webview.db", 0, null).close();
		Common.tabList.add(null);
		openMenu().findViewById(R.id.browser_menu_exit).performClick();
		assertEquals(ClearCacheService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertFalse(main.getDatabasePath("webview.db").exists());
		assertTrue(Common.tabList.isEmpty());
		assertTrue(main.isFinishing());
	}

	private int background(int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Request 3: a skin picked in ChangeSkinActivity; one without drawables falls back to default. */
	@Test
	public void skinChosenIsAppliedOnReturnAndAMissingOneFallsBackToDefault() {
		Intent pick = tap(R.id.browser_menu_skin);
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SkinName", "blue").commit();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(R.drawable.browser_bg_mainpage_blue, background(R.id.browser_bg_main));
		assertEquals(R.drawable.browser_tb_background_logobar_blue, background(R.id.browser_logobar));
		assertEquals(R.drawable.browser_tb_src_logobar_blue, background(R.id.browser_logobar_image));
		assertEquals(R.drawable.browser_tb_background_topbar_blue, background(R.id.browser_topbar));
		assertEquals(R.drawable.browser_tb_background_bottom_blue, background(R.id.browser_BottomBarLayout));

		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SkinName", "purple").commit();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(R.drawable.browser_bg_mainpage_default, background(R.id.browser_bg_main));
		assertEquals(R.drawable.browser_tb_background_bottom_default, background(R.id.browser_BottomBarLayout));
	}

	@Test
	public void nightItemLaysTheOverlaySavesItKeepsItOnAnotherScreenAndASecondTapRemovesIt() {
		WindowManagerImpl wm = (WindowManagerImpl) main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(wm);
		openMenu().findViewById(R.id.browser_menu_time).performClick();
		View overlay = Common.nightView;
		assertNotNull(overlay);
		assertEquals(1, Collections.frequency(windows.getViews(), overlay));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PREFERENCES_NIGHTFLAG", false));
		assertEquals(main.getString(R.string.browser_text_day),
				((TextView) openMenu().findViewById(R.id.browser_text_time)).getText().toString());

		Robolectric.buildActivity(ChangeSkinActivity.class).setup();
		assertEquals(1, Collections.frequency(windows.getViews(), overlay));

		openMenu().findViewById(R.id.browser_menu_time).performClick();
		assertFalse(windows.getViews().contains(overlay));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PREFERENCES_NIGHTFLAG", true));
		assertEquals(main.getString(R.string.browser_text_evening),
				((TextView) openMenu().findViewById(R.id.browser_text_time)).getText().toString());
	}

	@Test
	public void fullScreenButtonHidesTheBarsAndItsPopupBringsThemBack() {
		main.loadUrl("http://m.news.example/", false);
		main.findViewById(R.id.browser_ScreenBtn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.browser_topbar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.browser_BottomBarLayout).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		PopupWindow back = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(back.isShowing());

		back.getContentView().findViewById(R.id.browser_fullScreen).performClick();
		assertFalse(back.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.browser_topbar).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.browser_BottomBarLayout).getVisibility());
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
