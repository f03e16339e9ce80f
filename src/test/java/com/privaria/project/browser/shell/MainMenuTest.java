/*
 * Exercises MainActivity's pop-up menu, skin results, night overlay, full-screen toggle and the
 * WebView long-press menu under Robolectric. launch() resets the night-mode and tab statics in
 * Common and builds a fresh activity through a kept controller, so later lifecycle steps can be
 * driven. openMenu() touches the settings button and returns the latest pop-up's content, and
 * tap() clicks an item there and returns what it started. longPress() sets a fake hit test, opens
 * the context menu and checks its titles in order. pickAnchor() picks one of the five link items.
 */
package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.games.ClearCacheService;
import com.privaria.project.browser.games.download.DownloadActivity;
import com.privaria.project.browser.ui.activities.ChangeSkinActivity;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.ui.view.MyImageButton;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser_speed.R;
import com.privaria.project.gamecenter.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;

/** MainActivity's pop-up menu, skins on return, night mode, full screen and the link menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class MainMenuTest {

	/**
	 * Kept so a test can pause, stop, restart and resume the same activity instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		TestHost.phone();
		// Reset so no overlay view or night flag from an earlier test is seen at start.
		Common.nightView = null;
		Common.nightMode = false;
		Common.currentTabIndex = 0;
		Common.tabList.clear();
		Common.tabPageIndexes.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Runs what the activity posted while starting before any test acts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the settings button; the pop-up menu it shows. */
	private View openMenu() {
		// A single down event at (0,0), with equal down and event times, is what reaches the
		// button.
		long now = SystemClock.uptimeMillis();
		main.findViewById(R.id.browser_SettingBtn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView();
	}

	@Test
	public void menuKeyOpensThePopupMenuInsteadOfThePanel() {
		// Returning false keeps the system options panel closed, and the custom pop-up shows
		// instead.
		assertFalse(main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** The home page's user-centre button opens the login screen. */
	@Test
	public void userCentreButtonOpensLogin() {
		// On the home page this button starts LoginActivity; after a page loads, the same button
		// toggles full screen.
		main.findViewById(R.id.browser_ScreenBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns null when the item starts no activity, as with refresh.
	 */
	private Intent tap(int item) {
		openMenu().findViewById(item).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenTheirScreensRefreshReloadsExitClearsAndFinishes() {
		// Loaded first so the add-bookmark item has a URL and title to pass along.
		main.loadUrl("http://m.news.example/page.html", false);
		assertEquals("com.privaria.project.browser.ui.activities.BookmarksHistoryActivity",
				tap(R.id.browser_menu_bookmark).getComponent().getClassName());
		Intent add = tap(R.id.browser_menu_bmadd);
		assertEquals("http://m.news.example/page.html", add.getStringExtra("EXTRA_ID_BOOKMARK_URL"));
		// Robolectric's WebView takes a loaded page's URL as its title
		assertNotNull(main.getCurrentWebView().getTitle());
		assertEquals(main.getCurrentWebView().getTitle(), add.getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));
		// The id extra reads -1 rather than the 0 default, so MainActivity puts it explicitly.
		assertEquals(-1L, add.getLongExtra("EXTRA_ID_BOOKMARK_ID", 0));
		assertEquals(DownloadActivity.class.getName(), tap(R.id.browser_menu_download).getComponent().getClassName());
		assertEquals("com.privaria.project.browser.ui.activities.preferences.PreferencesActivity",
				tap(R.id.browser_menu_setting).getComponent().getClassName());
		assertEquals(ChangeSkinActivity.class.getName(), tap(R.id.browser_menu_skin).getComponent().getClassName());
		// Refresh starts no activity and reloads the current WebView exactly once.
		int reloads = shadowOf(main.getCurrentWebView()).getReloadInvocations();
		assertEquals(null, tap(R.id.browser_menu_refresh));
		assertEquals(reloads + 1, shadowOf(main.getCurrentWebView()).getReloadInvocations());

		// Drains earlier starts so the next service read is the one exit starts.
		while (shadowOf(main).getNextStartedService() != null) {
			// the download service that onResume starts
		}
		// A webview.db file and one tabList entry are put in place so exit is seen deleting the
		// database and emptying the list.
		main.openOrCreateDatabase("webview.db", 0, null).close();
		Common.tabList.add(null);
		openMenu().findViewById(R.id.browser_menu_exit).performClick();
		assertEquals(ClearCacheService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertFalse(main.getDatabasePath("webview.db").exists());
		assertTrue(Common.tabList.isEmpty());
		assertTrue(main.isFinishing());
	}

	/**
	 * Resource id the view's background drawable was created from.
	 */
	private int background(int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** A skin picked in ChangeSkinActivity; one without drawables falls back to default. */
	@Test
	public void skinChosenIsAppliedOnReturnAndAMissingOneFallsBackToDefault() {
		Intent pick = tap(R.id.browser_menu_skin);
		// The skin preference is written before the result arrives, and the result handling picks
		// it up.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SkinName", "blue").commit();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(R.drawable.browser_bg_mainpage_blue, background(R.id.browser_bg_main));
		assertEquals(R.drawable.browser_tb_background_logobar_blue, background(R.id.browser_logobar));
		assertEquals(R.drawable.browser_tb_src_logobar_blue, background(R.id.browser_logobar_image));
		assertEquals(R.drawable.browser_tb_background_topbar_blue, background(R.id.browser_topbar));
		assertEquals(R.drawable.browser_tb_background_bottom_blue, background(R.id.browser_BottomBarLayout));

		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SkinName", "green").commit();
		// A cancelled result leaves the blue drawables even though the preference now names green.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
		assertEquals(R.drawable.browser_bg_mainpage_blue, background(R.id.browser_bg_main));

		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SkinName", "purple").commit();
		// A name with no matching drawables falls back to the default ones.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(R.drawable.browser_bg_mainpage_default, background(R.id.browser_bg_main));
		assertEquals(R.drawable.browser_tb_background_bottom_default, background(R.id.browser_BottomBarLayout));
	}

	@Test
	public void nightItemLaysTheOverlaySavesItKeepsItOnAnotherScreenAndASecondTapRemovesIt() {
		// The application's window manager holds the overlay, so its shadow lists the views added.
		WindowManagerImpl wm = (WindowManagerImpl) main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(wm);
		openMenu().findViewById(R.id.browser_menu_time).performClick();
		View overlay = Common.nightView;
		assertNotNull(overlay);
		// Added once, the night flag saved true, and the menu item now reads the day label.
		assertEquals(1, Collections.frequency(windows.getViews(), overlay));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PREFERENCES_NIGHTFLAG", false));
		assertEquals(main.getString(R.string.browser_text_day),
				((TextView) openMenu().findViewById(R.id.browser_text_time)).getText().toString());

		// Starting another activity does not add the overlay a second time.
		Robolectric.buildActivity(ChangeSkinActivity.class).setup();
		assertEquals(1, Collections.frequency(windows.getViews(), overlay));

		// A second tap removes the overlay, saves false, and the item reads the evening label
		// again.
		openMenu().findViewById(R.id.browser_menu_time).performClick();
		assertFalse(windows.getViews().contains(overlay));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PREFERENCES_NIGHTFLAG", true));
		assertEquals(main.getString(R.string.browser_text_evening),
				((TextView) openMenu().findViewById(R.id.browser_text_time)).getText().toString());
	}

	@Test
	public void leavingTheAppTakesTheOverlayAwayAndComingBackLaysItAgain() {
		ShadowWindowManagerImpl windows = Shadow.extract(main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		openMenu().findViewById(R.id.browser_menu_time).performClick();
		View overlay = Common.nightView;
		// the app's process is no longer in the foreground
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
		// With no foreground process, pausing and stopping removes the overlay. After restart and
		// resume, Common.nightView is read again, since it may hold a new view.
		controller.pause().stop();
		assertFalse(windows.getViews().contains(overlay));
		controller.restart().resume();
		assertEquals(1, Collections.frequency(windows.getViews(), Common.nightView));
	}

	@Test
	public void fullScreenButtonHidesTheBarsAndItsPopupBringsThemBack() {
		// A page must be loaded; on the home page this button opens login instead.
		main.loadUrl("http://m.news.example/", false);
		main.findViewById(R.id.browser_ScreenBtn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.browser_topbar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.browser_BottomBarLayout).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The latest pop-up is the small one that brings the bars back.
		PopupWindow back = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(back.isShowing());

		back.getContentView().findViewById(R.id.browser_fullScreen).performClick();
		assertFalse(back.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.browser_topbar).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.browser_BottomBarLayout).getVisibility());
		// The fullscreen bit is cleared once the bars return.
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Long-presses the page where the hit test finds {@code type}; the menu's titles. */
	private AlertDialog longPress(int type, String extra, String... titles) {
		WebView page = main.getCurrentWebView();
		// The hit type and extra set here decide which items the menu offers.
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		// what a long press ends in (Robolectric's WebView handles no touch)
		assertTrue(page.showContextMenu());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// Titles are compared in order, so both the count and the order of the items are checked.
		ListAdapter items = menu.getListView().getAdapter();
		assertEquals(titles.length, items.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((MenuItem) items.getItem(i)).getTitle().toString());
		}
		return menu;
	}

	private String[] strings(int... ids) {
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = main.getString(ids[i]);
		}
		return texts;
	}

	private void pickAnchor(int index) {
		// The index picks one of five link items: open, open in a new tab, copy, download or
		// share.
		shadowOf(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK, strings(R.string.browser_Main_MenuOpen,
				R.string.browser_Main_MenuOpenNewTab, R.string.browser_Main_MenuCopyLinkUrl,
				R.string.browser_Main_MenuDownload, R.string.browser_Main_MenuShareLinkUrl))).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * URL the anchor hit test reports; every link item acts on it.
	 */
	private static final String LINK = "http://m.news.example/a.html";

	private String clipboard() {
		return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private String sharedText() {
		// Sharing goes through a chooser that wraps an intent whose EXTRA_TEXT is the shared text.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void longPressOnALinkOpensItInThisOrANewTabCopiesDownloadsAndShares() {
		main.loadUrl("http://m.news.example/", false);
		WebView first = main.getCurrentWebView();
		// Open loads the link in the current WebView; the two entries are the home slot plus one
		// window.
		pickAnchor(0);
		assertEquals(LINK, shadowOf(first).getLastLoadedUrl());
		assertEquals(2, main.getWebViews().size());
		main.loadUrl("http://m.news.example/", false);
		// a new window at the end, made current and counted; the first keeps its page
		pickAnchor(1);
		assertEquals(3, main.getWebViews().size());
		assertEquals(main.getWebViews().get(2), main.getCurrentWebView());
		assertEquals(2, main.getTabFlipper().getDisplayedChild());
		assertEquals(LINK, shadowOf(main.getCurrentWebView()).getLastLoadedUrl());
		assertEquals("http://m.news.example/", shadowOf(first).getLastLoadedUrl());
		MyImageButton windows = main.findViewById(R.id.browser_WindowsBtn);
		assertEquals("2", ((TextView) windows.getChildAt(1)).getText().toString());
		// so does a window the page itself asks for
		WebView.WebViewTransport transport = main.getCurrentWebView().new WebViewTransport();
		assertTrue(shadowOf(main.getCurrentWebView()).getWebChromeClient().onCreateWindow(main.getCurrentWebView(), false, true,
				new Handler(Looper.getMainLooper()).obtainMessage(0, transport)));
		assertEquals(main.getWebViews().get(3), transport.getWebView());
		assertEquals(3, main.getTabFlipper().getDisplayedChild());
		assertEquals(LINK, shadowOf(main.getWebViews().get(2)).getLastLoadedUrl());
		assertEquals("3", ((TextView) windows.getChildAt(1)).getText().toString());
		// the switcher holds the windows opened outside it
		windows.performClick();
		assertEquals(3, Common.tabList.size());
		pickAnchor(2);
		assertEquals(LINK, clipboard());
		assertEquals(main.getString(R.string.browser_Commons_UrlCopyToastMessage), ShadowToast.getTextOfLatestToast());
		// Download only toasts; earlier started activities are then drained so sharedText reads
		// the chooser.
		pickAnchor(3);
		assertEquals("已添加到下载列表", ShadowToast.getTextOfLatestToast());
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the page and the download started before
		}
		pickAnchor(4);
		assertEquals(LINK, sharedText());
	}

	@Test
	public void longPressOnAnImageOrAnEmailAddressOffersItsOwnItems() {
		main.loadUrl("http://m.news.example/", false);
		String image = "http://m.news.example/p.png";
		String[] imageItems = strings(R.string.browser_Main_MenuViewImage, R.string.browser_Main_MenuCopyImageUrl,
				R.string.browser_Main_MenuDownloadImage, R.string.browser_Main_MenuShareImageUrl);
		shadowOf(longPress(WebView.HitTestResult.IMAGE_TYPE, image, imageItems)).clickOnItem(0);
		// View image loads the image URL in the current window; the copy item puts it on the
		// clipboard.
		assertEquals(image, shadowOf(main.getCurrentWebView()).getLastLoadedUrl());
		shadowOf(longPress(WebView.HitTestResult.IMAGE_TYPE, image, imageItems)).clickOnItem(1);
		assertEquals(image, clipboard());

		// An unknown hit type gives no menu, so showContextMenu returns false.
		shadowOf(main.getCurrentWebView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
		assertFalse(main.getCurrentWebView().showContextMenu());

		String[] mailItems = strings(R.string.browser_Main_MenuSendEmail, R.string.browser_Main_MenuCopyEmailUrl,
				R.string.browser_Main_MenuShareEmailUrl);
		// Send email starts ACTION_VIEW with a mailto URI built from the address.
		shadowOf(longPress(WebView.HitTestResult.EMAIL_TYPE, "a@b.example", mailItems)).clickOnItem(0);
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, send.getAction());
		assertEquals("mailto:a@b.example", send.getDataString());
		shadowOf(longPress(WebView.HitTestResult.EMAIL_TYPE, "a@b.example", mailItems)).clickOnItem(1);
		assertEquals("a@b.example", clipboard());
		shadowOf(longPress(WebView.HitTestResult.EMAIL_TYPE, "a@b.example", mailItems)).clickOnItem(2);
		assertEquals("a@b.example", sharedText());
	}
}
