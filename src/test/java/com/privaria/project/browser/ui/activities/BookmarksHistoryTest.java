/*
 * Robolectric tests of the bookmarks and history screen and of the MainActivity menus that feed
 * it. Some tests launch MainActivity through launch() and drive its page through the
 * WebChromeClient. Others write rows directly with SiteProvider and TitleSaver. Either way,
 * results are read back from the provider table with rows(), or by opening
 * BookmarksHistoryActivity and starting its tab activities by hand with tab(). A row picked on
 * that screen is checked by assertReturned against the result the screen sets as it finishes, and
 * the Common tab statics are reset around every launch and after every test.
 */
package com.privaria.project.browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.download.DownloadServiceTest;
import com.privaria.project.browser.ui.tasks.TitleSaver;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser.utils.Constants;
import com.privaria.project.browser.ui.view.MyImageButton;
import com.privaria.project.browser_speed.R;
import com.privaria.project.browser_speed.providers.SiteProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class BookmarksHistoryTest {

	/**
	 * A plain activity built for each test instance; it supplies the content resolver and a
	 * context for TitleSaver and the forms without starting MainActivity.
	 */
	private final Activity app = Robolectric.setupActivity(Activity.class);
	private final ContentResolver cr = app.getContentResolver();
	/**
	 * Bookmarks and visits share this one table: rows() tells them apart by the bookmark flag and
	 * by whether date is above zero.
	 */
	private static final Uri BOOKMARKS = Uri.parse("content://" + Constants.bookmarksAuthority + "/bookmarks");
	/**
	 * Set only by launch(), so a test that never launches must not call menu() or chrome().
	 */
	private MainActivity main;

	/** The app's statics outlive a test in the sandbox (on a phone each start is a new process). */
	@After
	public void freshProcess() {
		// The collections are cleared in place because they are shared statics; without this a
		// later launch would begin with the previous test's tabs and titles.
		Common.currentTabIndex = 0;
		Common.tabList.clear();
		Common.tabPageIndexes.clear();
		Common.titleMap.clear();
	}

	private void launch() throws Exception {
		TestHost.phone();
		// Cleared before building as well, since anything else run in the same sandbox may have
		// left the statics set.
		freshProcess();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets work posted during setup finish before the test starts acting on the page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of MainActivity's pop-up menu (the settings button shows it); what it starts. */
	private Intent menu(int item) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (0, 0) is sent, with no matching up event; the test relies on the
		// down alone opening the pop-up.
		main.findViewById(R.id.browser_SettingBtn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The latest pop-up window is the one the touch just opened, and the item is clicked
		// inside its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		// Returns the intent and consumes it from the shadow's queue, or null if the item started
		// nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private WebChromeClient chrome() {
		// Tests call this client's callbacks directly to stand in for the page reporting its title
		// or icon.
		return shadowOf(main.getCurrentWebView()).getWebChromeClient();
	}

	/** title, url, bookmark, whether visited and whether a favicon is kept, of each row */
	private String rows() {
		StringBuilder rows = new StringBuilder();
		// The last two projection entries are SQL expressions, so they come back as 0 or 1. For
		// example, a visited page with no bookmark and no icon reads as "Title url 0 1 0;". A null
		// title appends as "null", and ordering by _id keeps insertion order.
		try (Cursor c = cr.query(BOOKMARKS, new String[] { "title", "url", "bookmark", "date > 0", "favicon IS NOT NULL" }, null, null, "_id")) {
			while (c.moveToNext()) {
				rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getInt(2))
						.append(' ').append(c.getInt(3)).append(' ').append(c.getInt(4)).append(';');
			}
		}
		return rows.toString();
	}

	/** Adds a bookmark for the current page from MainActivity's menu, under the title given in the form. */
	private void addBookmark(String title) {
		// The intent menu() returns is what MainActivity started for the current page, so the form
		// opens already filled from it.
		EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, menu(R.id.browser_menu_bmadd)).setup().get();
		((TextView) edit.findViewById(R.id.browser_EditBookmark_Title)).setText(title);
		edit.findViewById(R.id.browser_EditBookmark_Ok).performClick();
		// The form finishing on OK is the sign that the save was accepted.
		assertTrue(edit.isFinishing());
	}

	private BookmarksHistoryActivity openBookmarks() {
		return Robolectric.buildActivity(BookmarksHistoryActivity.class).setup().get();
	}

	/** Starts a tab's activity inside the screen as the phone's TabHost does (Robolectric's only records the tabs), with the screen as its parent. */
	private static Activity tab(BookmarksHistoryActivity screen, String tag) throws Exception {
		// Robolectric's TabHost shadow only keeps each tab's spec by tag, and the spec's content
		// intent names the child activity class.
		Intent content = shadowOf(shadowOf(screen.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<? extends Activity> child = Robolectric.buildActivity(
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
		// The parent is set both on the shadow and on the framework field, so that getParent() in
		// the child returns the screen before setup runs its onCreate.
		shadowOf(child.get()).setParent(screen);
		ReflectionHelpers.setField(child.get(), "mParent", screen);
		return child.setup().get();
	}

	private ListView bookmarkList(BookmarksHistoryActivity screen) throws Exception {
		return ((BookmarksListActivity) tab(screen, "bookmarks")).getListView();
	}

	/**
	 * The default passed to getBooleanExtra is !newTab, so a result that lacks the extra fails the
	 * check instead of matching by default.
	 */
	private Intent assertReturned(BookmarksHistoryActivity screen, String url, boolean newTab) {
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("EXTRA_ID_URL"));
		assertEquals(newTab, shadowOf(screen).getResultIntent().getBooleanExtra("EXTRA_ID_NEW_TAB", !newTab));
		// Returned so the caller can hand the same result back to MainActivity with receiveResult.
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void aBookmarkAndAVisitOfOneAddressKeepOneRowWithTheBookmarksTitle() throws Exception {
		launch();
		// a visited page bookmarked from the menu
		main.loadUrl("http://www.sina.com.cn/", false);
		// The title callback writes history off the main thread, so the next line polls until the
		// row appears.
		chrome().onReceivedTitle(main.getCurrentWebView(), "Sina");
		// Before bookmarking there is one row: not bookmarked, visited, no favicon.
		DownloadServiceTest.await(() -> rows().equals("Sina http://www.sina.com.cn/ 0 1 0;"));
		addBookmark("新浪");
		// Bookmarking the visited page updates that same row, replacing the title with the form's
		// title and setting the flag, instead of adding a second row.
		assertEquals("新浪 http://www.sina.com.cn/ 1 1 0;", rows());
		// a bookmarked page visited
		main.loadUrl("http://m.sports.example/", false);
		addBookmark("体育");
		// Here the bookmark exists before the page reports its title, and the page's title must
		// not overwrite the bookmark's.
		chrome().onReceivedTitle(main.getCurrentWebView(), "Sports page");
		DownloadServiceTest.await(() -> rows().endsWith("体育 http://m.sports.example/ 1 1 0;"));
		assertEquals("新浪 http://www.sina.com.cn/ 1 1 0;体育 http://m.sports.example/ 1 1 0;", rows());
		assertEquals(2, SiteProvider.query(cr, null, false).getCount());

		Intent request = menu(R.id.browser_menu_bookmark);
		BookmarksHistoryActivity screen = Robolectric.buildActivity(BookmarksHistoryActivity.class, request).setup().get();
		// Both addresses are listed among the first history group's children.
		assertEquals(2, ((HistoryListActivity) tab(screen, "history")).getExpandableListAdapter().getChildrenCount(0));
		ListView list = bookmarkList(screen);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds the first bookmark added, so the newer bookmark is listed first.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("新浪", ((TextView) row.findViewById(R.id.browser_BookmarkRow_Title)).getText().toString());
		assertEquals("http://www.sina.com.cn/", ((TextView) row.findViewById(R.id.browser_BookmarkRow_Url)).getText().toString());
		// With no favicon stored, the row shows the unknown-icon drawable.
		assertEquals(R.drawable.browser_fav_icn_unknown,
				shadowOf(((ImageView) row.findViewById(R.id.browser_BookmarkRow_Thumbnail)).getDrawable()).getCreatedFromResId());
		// A plain click returns the address for the current tab (newTab false).
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));
		assertReturned(screen, "http://www.sina.com.cn/", false);
	}

	/** Long-presses a list row; picks the item at {@code index} of its menu (打开, 在新窗口中打开). */
	private void longPress(View row, int index) {
		// showContextMenu is true only if a menu was built; Robolectric shows that menu as an
		// AlertDialog listing the items.
		assertTrue(row.showContextMenu());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		assertEquals(2, items.getCount());
		assertEquals("打开", ((MenuItem) items.getItem(0)).getTitle().toString());
		assertEquals("在新窗口中打开", ((MenuItem) items.getItem(1)).getTitle().toString());
		shadowOf(menu).clickOnItem(index);
	}

	@Test
	public void longPressOnABookmarkOrAHistoryRowOpensItHereOrInANewWindow() throws Exception {
		launch();
		// Saving with id -1 adds a new row, which the editing test's count of two also shows.
		SiteProvider.saveBookmark(cr, -1, "Sports", "http://m.sports.example/");
		new TitleSaver(app, "News", "http://m.news.example/", null).run();
		// Window count before the screen is opened, the baseline for the new-window check.
		int windows = main.getWebViews().size();

		Intent request = menu(R.id.browser_menu_bookmark);
		BookmarksHistoryActivity screen = Robolectric.buildActivity(BookmarksHistoryActivity.class, request).setup().get();
		ListView bookmarks = bookmarkList(screen);
		// Idling lets the list lay out its rows; getChildAt returns null before that.
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 is the second entry, which opens the row in a new window.
		longPress(bookmarks.getChildAt(0), 1);
		// Delivers the screen's result to MainActivity as the answer to the request that opened
		// it.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, assertReturned(screen, "http://m.sports.example/", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(windows + 1, main.getWebViews().size());
		assertEquals("http://m.sports.example/", shadowOf(main.getCurrentWebView()).getLastLoadedUrl());
		assertEquals(String.valueOf(windows), ((TextView) ((MyImageButton) main.findViewById(R.id.browser_WindowsBtn)).getChildAt(1)).getText().toString());

		request = menu(R.id.browser_menu_bookmark);
		screen = Robolectric.buildActivity(BookmarksHistoryActivity.class, request).setup().get();
		ExpandableListView history = ((HistoryListActivity) tab(screen, "history")).getExpandableListView();
		// The group is expanded and the looper idled so its children are laid out as flat list
		// rows: child 0 is the day heading, child 1 the first visit.
		history.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// the day's heading has no menu
		assertFalse(history.getChildAt(0).showContextMenu());
		// Item 0 opens the row in the current window, so the count stays at the one already
		// reached.
		longPress(history.getChildAt(1), 0);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, assertReturned(screen, "http://m.news.example/", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(windows + 1, main.getWebViews().size());
		assertEquals("http://m.news.example/", shadowOf(main.getCurrentWebView()).getLastLoadedUrl());
	}

	@Test
	public void editingAnExistingBookmarkChangesThatOne() {
		SiteProvider.saveBookmark(cr, -1, "a", "http://a.example/");
		SiteProvider.saveBookmark(cr, -1, "b", "http://b.example/");
		// 2L is the id the second saved bookmark is expected to carry; the asserts below confirm
		// that row changed and the first did not.
		Intent form = new Intent(app, EditBookmarkActivity.class).putExtra("EXTRA_ID_BOOKMARK_ID", 2L)
				.putExtra("EXTRA_ID_BOOKMARK_TITLE", "b").putExtra("EXTRA_ID_BOOKMARK_URL", "http://b.example/");
		EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, form).setup().get();
		((TextView) edit.findViewById(R.id.browser_EditBookmark_Url)).setText("http://c.example/");
		edit.findViewById(R.id.browser_EditBookmark_Ok).performClick();

		Cursor c = SiteProvider.getBookmarks(cr);
		// The count stays at two, so editing updated a row rather than inserting one.
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("b", c.getString(c.getColumnIndex("title")));
		// The title stays as it was and only the edited address changes.
		assertEquals("http://c.example/", c.getString(c.getColumnIndex("url")));
		c.close();
	}

	@Test
	public void historyIsGroupedByDateAndTheStarTogglesTheBookmark() throws Exception {
		new TitleSaver(app, "Old page", "http://old.example/", null).run();
		new TitleSaver(app, "Week page", "http://week.example/", null).run();
		// The fourth argument is the address the visit started from; the following call repeats
		// it, so that row is matched.
		new TitleSaver(app, "First title", "http://today.example/", "http://today.example/start").run();
		// a second visit through the original URL updates that row's title instead of adding one
		new TitleSaver(app, "Today page", "http://today.example/", "http://today.example/start").run();
		// One day in milliseconds. A visit aged 100 days lands in the oldest group and one aged 3
		// days in the seven-day group, which gives the three headings below.
		long day = 24L * 3600 * 1000;
		ageVisit("http://old.example/", 100 * day);
		ageVisit("http://week.example/", 3 * day);

		BookmarksHistoryActivity screen = openBookmarks();
		HistoryListActivity history = (HistoryListActivity) tab(screen, "history");
		ExpandableListView list = history.getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		assertEquals("今天", adapter.getGroup(0));
		assertEquals("最近七天", adapter.getGroup(1));
		assertEquals("更早", adapter.getGroup(2));
		// The two saves of the same address count as one child of today's group.
		assertEquals(1, adapter.getChildrenCount(0));

		// getChildView builds the row directly, so no layout or expansion is needed to read it.
		View row = adapter.getChildView(0, 0, true, null, list);
		assertEquals("Today page", ((TextView) row.findViewById(R.id.browser_HistoryRow_Title)).getText().toString());
		assertEquals("http://today.example/", ((TextView) row.findViewById(R.id.browser_HistoryRow_Url)).getText().toString());
		CheckBox star = (CheckBox) row.findViewById(R.id.browser_HistoryRow_BookmarkStar);
		assertFalse(star.isChecked());
		// The first click bookmarks the address; a freshly built view then shows the star checked,
		// and a second click on the old view removes the bookmark again.
		star.performClick();
		assertBookmarks("http://today.example/");
		assertTrue(((CheckBox) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.browser_HistoryRow_BookmarkStar)).isChecked());
		star.performClick();
		assertBookmarks();

		View weekRow = adapter.getChildView(1, 0, true, null, list);
		assertEquals("Week page", ((TextView) weekRow.findViewById(R.id.browser_HistoryRow_Title)).getText().toString());
		// Both groups must be expanded for the flat position used below to point at the week row.
		list.expandGroup(0);
		list.expandGroup(1);
		// flat positions: group 0, its child, group 1, its child
		list.performItemClick(weekRow, 3, adapter.getChildId(1, 0));
		assertReturned(screen, "http://week.example/", false);
	}

	/**
	 * Backdates a visit by age milliseconds; asserting exactly one updated row makes a mistyped
	 * address fail here instead of later.
	 */
	private void ageVisit(String url, long age) {
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis() - age);
		assertEquals(1, cr.update(BOOKMARKS, values, "url = ?", new String[] { url }));
	}

	/**
	 * Checks both the count and the order of the bookmarks; called with no arguments it asserts
	 * there are none.
	 */
	private void assertBookmarks(String... urls) {
		Cursor c = SiteProvider.getBookmarks(cr);
		assertEquals(urls.length, c.getCount());
		for (String url : urls) {
			c.moveToNext();
			assertEquals(url, c.getString(c.getColumnIndex("url")));
		}
		c.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFaviconBeforeThePageTitleMakesThePagesRowAndTheHistoryTabShowsIt() throws Exception {
		launch();
		main.loadUrl("http://m.news.example/", false);
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		chrome().onReceivedIcon(main.getCurrentWebView(), icon);
		// An icon arriving before any title already creates the row, with a null title, no visit
		// date and the favicon kept.
		DownloadServiceTest.await(() -> rows().equals("null http://m.news.example/ 0 0 1;"));
		chrome().onReceivedTitle(main.getCurrentWebView(), "News");
		// The later title fills in that same row and marks it visited; the favicon stays.
		DownloadServiceTest.await(() -> rows().equals("News http://m.news.example/ 0 1 1;"));

		BookmarksHistoryActivity screen = Robolectric.buildActivity(BookmarksHistoryActivity.class, menu(R.id.browser_menu_bookmark)).setup().get();
		ExpandableListView list = ((HistoryListActivity) tab(screen, "history")).getExpandableListView();
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("News", ((TextView) row.findViewById(R.id.browser_HistoryRow_Title)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.browser_HistoryRow_Thumbnail)).getDrawable()).getBitmap();
		// The shown icon is expected at 32 dp, so at density 1.0 the 16-pixel icon becomes 32
		// pixels and its centre pixel is still red.
		int size = (int) (32 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
		assertEquals(size, shown.getWidth());
		assertEquals(size, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(size / 2, size / 2));
	}
}
