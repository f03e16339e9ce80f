/*
 * Drives MainActivity in Robolectric from a cold start through typing, navigation, the window
 * switcher and bookmark results. Each check looks at what a WebView last loaded and which
 * ViewFlipper child is showing. setUp resets the static tab lists, title map, mobile-view cache
 * and statistics preferences that Common, BrowserManager and UserStatistics keep across tests, so
 * every test begins from empty state. Tests build the activity themselves and then act on views
 * found through view(). They idle the main looper explicitly, or poll with idleUntil, so posted
 * work and background tasks finish before asserting. Flipper child 0 is the home page, and each
 * window adds one WebView child after it.
 */
package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.gamelist.GameListDao;
import com.privaria.project.browser.gamelist.MobileViewStore;
import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.ui.activities.Html5GameActivity;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.ui.activities.StartActivity;
import com.privaria.project.browser.ui.components.CustomWebView;
import com.privaria.project.browser.ui.view.CoverFlow;
import com.privaria.project.browser.ui.view.MyImageButton;
import com.privaria.project.browser.ui.view.WindowsDialog;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser.utils.DefaultDataFlag;
import com.privaria.project.browser.utils.UserStatistics;
import com.privaria.project.browser_speed.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** MainActivity as the app starts it: the home page, loading, navigation, windows, bookmarks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class MainActivityShellTest {

	/**
	 * Activity under test, set by launch() or directly in the first test; view() searches it, so
	 * it must be set before view() is used.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		// the app's statics outlive a test in the sandbox; on a phone each start is a new process
		Common.currentTabIndex = 0;
		// Emptied before launch so the window counts asserted below start from what this test's
		// activity adds.
		Common.tabList.clear();
		Common.tabPageIndexes.clear();
		Common.titleMap.clear();
		BrowserManager.getInstance().clearMobileViewCache();
		// Nulls the private static field by reflection so a preferences object held from an
		// earlier test's application is not reused.
		ReflectionHelpers.setStaticField(UserStatistics.class, "prefs", null);
	}

	/**
	 * Polls every 20 ms for up to 10 s, idling the main looper after each sleep so callbacks
	 * posted by background work get to run. The condition is checked before the first sleep, so
	 * one that is already true returns at once; one still false at the end fails with "timed out".
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * setup() runs create, start, post-create, resume and visible, so the home page is laid out
	 * when this returns.
	 */
	private MainActivity launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	private <T extends View> T view(int id) {
		return main.findViewById(id);
	}

	/**
	 * Presses Enter in the address bar instead of the Go button, then idles so the load that the
	 * key starts reaches the WebView.
	 */
	private void type(String text) {
		TextView url = view(R.id.browser_UrlText);
		url.setText(text);
		url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What the current window's shadow WebView recorded as its last loadUrl.
	 */
	private String loaded() {
		return shadowOf(main.getCurrentWebView()).getLastLoadedUrl();
	}

	/**
	 * The window counter's number is the text of the button's second child.
	 */
	private static String label(MyImageButton button) {
		return ((TextView) button.getChildAt(1)).getText().toString();
	}

	/**
	 * StartActivity shows the icon, starts MainActivity only after 200 ms of looper time and
	 * finishes. The add-link version preference reaching 2 is awaited before MainActivity is built
	 * from the intent that was sent.
	 */
	@Test
	public void startShowsTheLogoThenTheHomePageAndSyncsConfigStatisticsGameDataAndLinkList() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The logo is the first child of the layout root inside the content frame.
		ImageView logo = (ImageView) ((ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.browser_icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// Nothing has been started before the looper advances, so the switch to MainActivity is a
		// delayed post.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		idleUntil(() -> prefs.getInt("PREFERENCE_ADDLINK_FILEVERSION", 0) == 2);

		// Built from the intent StartActivity sent, so MainActivity gets the same extras as it
		// would on a device.
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewFlipper flipper = view(R.id.browser_ViewFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		assertNotNull(flipper.getCurrentView().findViewById(R.id.browser_myGrid));
		assertEquals("17", Common.currentTitle);
		assertEquals("http://files.example/browser/update/", Common.updateServer);
		// Config and game data are in place once MainActivity is set up; no polling is needed for
		// these.
		assertFalse(DefaultDataFlag.needsInit(app));
		assertEquals(2, GameListDao.getGameList(app).size());
		// The link list arrives later in the background, so polling waits for its version
		// preference to reach 46 before the written file is read.
		idleUntil(() -> prefs.getInt("PREFERENCE_LINKLIST_FILEVERSION", 0) == 46);
		String links = new String(Files.readAllBytes(new File(app.getFilesDir(), "linklist.xml").toPath()), "UTF-8");
		assertTrue(links.contains("http://m.wallpaper.example/"));

		// The uuid and first-run flag live in a separate preferences file, not in the default one
		// used above.
		SharedPreferences system = app.getSharedPreferences("systemsetting", Context.MODE_PRIVATE);
		String uuid = system.getString("uuid", null);
		assertNotNull(uuid);
		// marked once the stand-in took both posts (installcount, startcount) with the uuid
		idleUntil(() -> system.getBoolean("isFirstRun", false));
	}

	/**
	 * With the saved link-list version already 46, the file read afterwards lacks the entry the
	 * first test found, so no newer list was written.
	 */
	@Test
	public void aLinkListCountNotAboveTheSavedVersionFetchesNothing() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREFERENCE_LINKLIST_FILEVERSION", 46).commit();
		launch();
		// the link list task runs on AsyncTask's serial executor: what comes after it there runs once it has ended
		CountDownLatch ended = new CountDownLatch(1);
		// Queued behind the link-list task on the same serial executor, so the countdown runs only
		// after that task ends; the 10 s await bounds a hang.
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		// Runs anything the task posted to the main looper before the file is read.
		shadowOf(Looper.getMainLooper()).idle();
		String links = new String(Files.readAllBytes(new File(app.getFilesDir(), "linklist.xml").toPath()), "UTF-8");
		assertFalse(links.contains("http://m.wallpaper.example/"));
	}

	/**
	 * Covers three cases: search words load through a search URL, a host stored in the mobile-view
	 * table loads wrapped in a transcoding URL, and the game host address starts Html5GameActivity
	 * without loading anything in the tab.
	 */
	@Test
	public void wordsAddressesMobileViewsAndTheGameAddressLoadWhereTheyShould() throws Exception {
		// The row is inserted and the store closed before launch; setUp cleared the cache, so only
		// this row is known.
		MobileViewStore store = new MobileViewStore(RuntimeEnvironment.getApplication()).open();
		store.insertMobileView("m.example");
		store.close();
		launch();
		ViewFlipper flipper = view(R.id.browser_ViewFlipper);
		((TextView) view(R.id.browser_UrlText)).setText("天气 预报");
		// Two words with a space are not an address, so they load as a search with the characters
		// UTF-8 percent-encoded and the space as plus. The first load leaves the home page and
		// shows child 1.
		view(R.id.browser_GoBtn).performClick();
		assertEquals("http://www.baidu.com/s?wd=%E5%A4%A9%E6%B0%94+%E9%A2%84%E6%8A%A5", loaded());
		assertEquals(1, flipper.getDisplayedChild());
		CustomWebView tab = main.getCurrentWebView();

		// A bare host and path gets the http scheme prepended, and the address bar is rewritten to
		// the full URL.
		type("news.example/a?b=1");
		assertEquals("http://news.example/a?b=1", loaded());
		assertEquals("http://news.example/a?b=1", ((TextView) view(R.id.browser_UrlText)).getText().toString());
		// This host matches the stored row, so the URL is wrapped in the transcoding URL. The same
		// WebView is reused and no child is added, leaving 2.
		type("m.example/news");
		assertEquals("http://www.google.com/gwt/x?u=http://m.example/news", loaded());
		assertEquals(tab, main.getCurrentWebView());
		assertEquals(2, flipper.getChildCount());

		// The game address leaves the tab's last loaded URL unchanged and starts an activity
		// instead. That activity is built to check that its WebView loads the address with a
		// trailing slash and exposes the WebSocketFactory interface.
		type("192.168.102.6:2080");
		assertEquals("http://www.google.com/gwt/x?u=http://m.example/news", loaded());
		Intent game = shadowOf(main).getNextStartedActivity();
		Html5GameActivity h5 = Robolectric.buildActivity(Html5GameActivity.class, game).setup().get();
		WebView web = (WebView) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://192.168.102.6:2080/", shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("WebSocketFactory"));
	}

	/**
	 * Back and forward enable state follows the WebView history each time onPageFinished runs. A
	 * started but unfinished page makes Go ask before stopping. The back key walks history, then
	 * the home page, then the exit question.
	 */
	@Test
	public void backAndForwardFollowTheHistoryGoAsksBeforeStoppingAndBackKeyEndsAtTheExitQuestion() throws Exception {
		launch();
		type("a.example/1");
		CustomWebView web = main.getCurrentWebView();
		// The client MainActivity installed; its callbacks are called directly here to report page
		// starts and finishes.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Two entries with the second current: once onPageFinished refreshes the buttons, back is
		// enabled and forward is not.
		shadowOf(web).pushEntryToHistory("http://a.example/1");
		shadowOf(web).pushEntryToHistory("http://a.example/2");
		client.onPageFinished(web, "http://a.example/2");
		View back = view(R.id.browser_PreviousBtn), forward = view(R.id.browser_NextBtn);
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());

		back.performClick();
		assertEquals("http://a.example/1", web.getUrl());
		// With the first entry current, back turns off and forward on.
		client.onPageFinished(web, "http://a.example/1");
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals("http://a.example/2", web.getUrl());

		// A start with no finish counts as still loading, so Go asks first; confirming takes the
		// WebView back to the previous entry.
		client.onPageStarted(web, "http://a.example/2", null);
		view(R.id.browser_GoBtn).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定不再加载该页面吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://a.example/1", web.getUrl());

		Thread.sleep(250); // the back key counts from 200 ms after resume
		// The first back key goes one history entry back. The second, with no history left, shows
		// the home page (child 0). A third on the home page asks the exit question.
		shadowOf(web).pushEntryToHistory("http://a.example/3");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("http://a.example/1", web.getUrl());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		ViewFlipper flipper = view(R.id.browser_ViewFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出浏览器？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/**
	 * With a custom view showing, back only calls that view's hide callback, and the history stays
	 * on its second entry.
	 */
	@Test
	public void backWhileAVideoFillsTheScreenOnlyEndsTheVideo() throws Exception {
		launch();
		type("a.example/1");
		CustomWebView web = main.getCurrentWebView();
		shadowOf(web).pushEntryToHistory("http://a.example/1");
		shadowOf(web).pushEntryToHistory("http://a.example/2");
		boolean[] ended = {false};
		// The flag records whether MainActivity called the callback that ends the full-screen
		// view.
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(main), () -> ended[0] = true);
		Thread.sleep(250); // the back key counts from 200 ms after resume
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ended[0]);
		assertEquals("http://a.example/2", web.getUrl());
	}

	/**
	 * Idling runs what the tap posted before the latest dialog is read; fails unless the switcher
	 * is showing.
	 */
	private WindowsDialog openWindows() {
		view(R.id.browser_WindowsBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WindowsDialog dialog = (WindowsDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Opening the switcher captures a bitmap of each window into Common.tabList. A new window
	 * starts on the home page (child 0) until a URL is typed. Long press removes a window except
	 * the first, which only toasts. Removing a middle window shows the next one, and removing the
	 * last shows the one before. Nine windows is the limit.
	 */
	@Test
	public void windowsAreCapturedAddedSwitchedRemovedAndCountedUpToNine() throws Exception {
		launch();
		ViewFlipper flipper = view(R.id.browser_ViewFlipper);
		MyImageButton count = view(R.id.browser_WindowsBtn);
		TextView url = view(R.id.browser_UrlText);
		assertEquals("1", label(count));
		WindowsDialog windows = openWindows();
		assertEquals(1, Common.tabList.size());
		assertNotNull(Common.tabList.get(0).getBitmap());
		assertEquals("1", label((MyImageButton) windows.findViewById(R.id.browser_count)));
		windows.findViewById(R.id.browser_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(windows.isShowing());
		assertEquals("2", label(count));
		// Three children: the home page plus one WebView per window; the new window is showing the
		// home page.
		assertEquals(3, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		type("b.example/");
		// Child 2 is the second window's WebView.
		assertEquals(2, flipper.getDisplayedChild());

		// the first window, left on the home page, shows the home page again
		CoverFlow flow = openWindows().findViewById(R.id.browser_home_recommend);
		// Item 0 is the first window, which is still on the home page.
		flow.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, flipper.getDisplayedChild());
		flow = openWindows().findViewById(R.id.browser_home_recommend);
		flow.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("http://b.example/", main.getCurrentWebView().getUrl());
		assertEquals("http://b.example/", url.getText().toString());
		// Windows 3 and 4 get their own pages, making four windows in all.
		for (String page : new String[] {"c.example/", "d.example/"}) {
			openWindows().findViewById(R.id.browser_add).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			type(page);
		}

		windows = openWindows();
		flow = windows.findViewById(R.id.browser_home_recommend);
		AdapterView.OnItemLongClickListener longPress = flow.getOnItemLongClickListener();
		// Waiting 1500 ms of looper time lets any delayed step of the long press run before the
		// count is checked.
		longPress.onItemLongClick(flow, flow.getChildAt(0), 0, 0);
		assertEquals("不可删除", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(4, Common.tabList.size());
		// the second of four goes: the one after it shows
		longPress.onItemLongClick(flow, flow.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(3, Common.tabList.size());
		// After window 2 of 4 goes, tabList has 3 and the flipper has 4 children (home plus
		// three). Child 2 now shows what was window 3.
		assertEquals(4, flipper.getChildCount());
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("http://c.example/", main.getCurrentWebView().getUrl());
		assertEquals("http://c.example/", url.getText().toString());
		assertEquals("3", label(count));
		// Position 2 is now the window holding the fourth page, flipper child 3.
		flow.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals("http://d.example/", url.getText().toString());
		// the last goes: the one before it shows
		openWindows();
		// Removing the current window at position 2, the last of three, shows the one before it
		// (child 2) and drops the count to 2.
		longPress.onItemLongClick(flow, flow.getChildAt(1), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(2, Common.tabList.size());
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("http://c.example/", main.getCurrentWebView().getUrl());
		assertEquals("http://c.example/", url.getText().toString());
		assertEquals("2", label(count));
		windows.dismiss();

		// Seven more adds take two windows to nine. The next add only toasts, leaving 10 flipper
		// children: home plus nine.
		for (int i = 0; i < 7; i++) {
			openWindows().findViewById(R.id.browser_add).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("9", label(count));
		openWindows().findViewById(R.id.browser_add).performClick();
		assertEquals("最多新建9个窗口", ShadowToast.getTextOfLatestToast());
		assertEquals(10, flipper.getChildCount());
	}

	/**
	 * Five bookmark results with the new-tab extra make six windows without the switcher being
	 * opened.
	 */
	@Test
	public void theSwitcherOpensAgainOnAWindowOpenedOutsideIt() throws Exception {
		launch();
		for (int i = 0; i < 5; i++) {
			view(R.id.browser_bookmarkBtn).performClick();
			// receiveResult takes the very intent MainActivity started for a result; the extras
			// give the URL and ask for a new tab.
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("EXTRA_ID_URL", "http://m" + i + ".example/").putExtra("EXTRA_ID_NEW_TAB", true));
		}
		// the switcher first shows the first windows only, then the current one, the sixth
		openWindows().findViewById(R.id.browser_count).performClick();
		// On reopening, the selected item is position 5, the sixth window, and its image is that
		// window's captured bitmap.
		CoverFlow flow = openWindows().findViewById(R.id.browser_home_recommend);
		assertEquals(5, flow.getSelectedItemPosition());
		assertEquals(Common.tabList.get(5).getBitmap(), ((ImageView) flow.getSelectedView()).getDrawable());
	}

	/**
	 * Without the new-tab extra, the URL loads in the current window and leaves the home page for
	 * child 1. With it, a third child is added and shown while the first window keeps its page.
	 */
	@Test
	public void aBookmarkOrHistoryUrlLoadsInTheCurrentTabOrANewOne() throws Exception {
		launch();
		ViewFlipper flipper = view(R.id.browser_ViewFlipper);
		view(R.id.browser_bookmarkBtn).performClick();
		Intent bookmarks = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(bookmarks, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_ID_URL", "http://m.news.example/"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("http://m.news.example/", loaded());

		view(R.id.browser_bookmarkBtn).performClick();
		bookmarks = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(bookmarks, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_ID_URL", "http://m.sports.example/").putExtra("EXTRA_ID_NEW_TAB", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, flipper.getChildCount());
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("http://m.sports.example/", loaded());
		// getWebViews indexes like the flipper's children, so index 1 is the first window's
		// WebView.
		assertEquals("http://m.news.example/", shadowOf(main.getWebViews().get(1)).getLastLoadedUrl());
	}
}
