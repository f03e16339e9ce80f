package com.privaria.project.browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.ui.tasks.IconSaver;
import com.privaria.project.browser.ui.tasks.TitleSaver;
import com.privaria.project.browser.utils.Constants;
import com.privaria.project.browser_speed.R;
import com.privaria.project.browser_speed.providers.SiteProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest {

	private final Activity app = Robolectric.setupActivity(Activity.class);
	private final ContentResolver cr = app.getContentResolver();
	private static final Uri BOOKMARKS = Uri.parse("content://" + Constants.bookmarksAuthority + "/bookmarks");

	/** The system browser's bookmarks provider, as the phone has it: one table with the same columns. */
	public static class StockBrowser extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table bookmarks (_id integer primary key, title text, url text, bookmark integer, favicon blob, date long)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("bookmarks", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("bookmarks", null, values)));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("bookmarks", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@After
	public void internalSource() {
		SiteProvider.setSource(SiteProvider.BookmarkSource.INTERNAL);
	}

	private BookmarksHistoryActivity openBookmarks() {
		return Robolectric.buildActivity(BookmarksHistoryActivity.class).setup().get();
	}

	/** Starts a tab's activity inside the screen as the phone's TabHost does (Robolectric's only records the tabs). */
	private static Activity tab(BookmarksHistoryActivity screen, String tag) throws Exception {
		Intent content = shadowOf(shadowOf(screen.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<? extends Activity> child = Robolectric.buildActivity(
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
		shadowOf(child.get()).setParent(screen);
		return child.setup().get();
	}

	private ListView bookmarkList(BookmarksHistoryActivity screen) throws Exception {
		return ((BookmarksListActivity) tab(screen, "bookmarks")).getListView();
	}

	private void assertReturned(BookmarksHistoryActivity screen, String url) {
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("EXTRA_ID_URL"));
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("EXTRA_ID_NEW_TAB", true));
	}

	@Test
	public void bookmarkAddedFromFormShowsInBookmarksTabAndReturnsItsUrl() throws Exception {
		Intent form = new Intent(app, EditBookmarkActivity.class).putExtra("EXTRA_ID_BOOKMARK_ID", -1L)
				.putExtra("EXTRA_ID_BOOKMARK_TITLE", "Sina").putExtra("EXTRA_ID_BOOKMARK_URL", "http://www.sina.com.cn/");
		EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, form).setup().get();
		assertEquals("Sina", ((TextView) edit.findViewById(R.id.browser_EditBookmark_Title)).getText().toString());
		((TextView) edit.findViewById(R.id.browser_EditBookmark_Title)).setText("新浪");
		edit.findViewById(R.id.browser_EditBookmark_Ok).performClick();
		assertTrue(edit.isFinishing());

		BookmarksHistoryActivity screen = openBookmarks();
		ListView list = bookmarkList(screen);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新浪", ((TextView) row.findViewById(R.id.browser_BookmarkRow_Title)).getText().toString());
		assertEquals("http://www.sina.com.cn/", ((TextView) row.findViewById(R.id.browser_BookmarkRow_Url)).getText().toString());
		assertEquals(R.drawable.browser_fav_icn_unknown,
				shadowOf(((ImageView) row.findViewById(R.id.browser_BookmarkRow_Thumbnail)).getDrawable()).getCreatedFromResId());

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		assertReturned(screen, "http://www.sina.com.cn/");
	}

	@Test
	public void editingAnExistingBookmarkChangesThatOne() {
		SiteProvider.saveBookmark(cr, -1, "a", "http://a.example/");
		SiteProvider.saveBookmark(cr, -1, "b", "http://b.example/");
		Intent form = new Intent(app, EditBookmarkActivity.class).putExtra("EXTRA_ID_BOOKMARK_ID", 2L)
				.putExtra("EXTRA_ID_BOOKMARK_TITLE", "b").putExtra("EXTRA_ID_BOOKMARK_URL", "http://b.example/");
		EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, form).setup().get();
		((TextView) edit.findViewById(R.id.browser_EditBookmark_Url)).setText("http://c.example/");
		edit.findViewById(R.id.browser_EditBookmark_Ok).performClick();

		Cursor c = SiteProvider.getBookmarks(cr);
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("b", c.getString(c.getColumnIndex("title")));
		assertEquals("http://c.example/", c.getString(c.getColumnIndex("url")));
		c.close();
	}

	@Test
	public void historyIsGroupedByDateAndTheStarTogglesTheBookmark() throws Exception {
		new TitleSaver(app, "Old page", "http://old.example/", null).run();
		new TitleSaver(app, "Week page", "http://week.example/", null).run();
		new TitleSaver(app, "First title", "http://today.example/", "http://today.example/start").run();
		// a second visit through the original URL updates that row's title instead of adding one
		new TitleSaver(app, "Today page", "http://today.example/", "http://today.example/start").run();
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
		assertEquals(1, adapter.getChildrenCount(0));

		View row = adapter.getChildView(0, 0, true, null, list);
		assertEquals("Today page", ((TextView) row.findViewById(R.id.browser_HistoryRow_Title)).getText().toString());
		assertEquals("http://today.example/", ((TextView) row.findViewById(R.id.browser_HistoryRow_Url)).getText().toString());
		CheckBox star = (CheckBox) row.findViewById(R.id.browser_HistoryRow_BookmarkStar);
		assertFalse(star.isChecked());
		star.performClick();
		assertBookmarks("http://today.example/");
		assertTrue(((CheckBox) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.browser_HistoryRow_BookmarkStar)).isChecked());
		star.performClick();
		assertBookmarks();

		View weekRow = adapter.getChildView(1, 0, true, null, list);
		assertEquals("Week page", ((TextView) weekRow.findViewById(R.id.browser_HistoryRow_Title)).getText().toString());
		list.expandGroup(0);
		list.expandGroup(1);
		// flat positions: group 0, its child, group 1, its child
		list.performItemClick(weekRow, 3, adapter.getChildId(1, 0));
		assertReturned(screen, "http://week.example/");
	}

	private void ageVisit(String url, long age) {
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis() - age);
		assertEquals(1, cr.update(BOOKMARKS, values, "url = ?", new String[] { url }));
	}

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
	public void suggestionsMatchBookmarksAndHistoryOfTheChosenSource() {
		SiteProvider.saveBookmark(cr, -1, "新浪", "http://www.sina.com.cn/");
		new TitleSaver(app, "Sina sports", "http://sports.sina.com.cn/", null).run();
		new TitleSaver(app, "Other", "http://other.example/", null).run();

		assertSuggestions(SiteProvider.query(cr, "sina", true), "新浪", "http://www.sina.com.cn/", "Sina sports", "http://sports.sina.com.cn/");
		assertEquals(3, SiteProvider.query(cr, null, false).getCount());

		Robolectric.setupContentProvider(StockBrowser.class, "browser");
		ContentValues stock = new ContentValues();
		stock.put("title", "Stock sina");
		stock.put("url", "http://stock.sina.example/");
		stock.put("bookmark", 1);
		cr.insert(Uri.parse("content://browser/bookmarks"), stock);
		SiteProvider.setSource(SiteProvider.BookmarkSource.STOCK);
		assertSuggestions(SiteProvider.query(cr, "sina", false), "Stock sina", "http://stock.sina.example/");
	}

	private void assertSuggestions(Cursor c, String... titlesAndUrls) {
		assertEquals(titlesAndUrls.length / 2, c.getCount());
		for (int i = 0; i < titlesAndUrls.length; i += 2) {
			c.moveToNext();
			assertEquals(titlesAndUrls[i], c.getString(c.getColumnIndex("URL_SUGGESTION_TITLE")));
			assertEquals(titlesAndUrls[i + 1], c.getString(c.getColumnIndex("URL_SUGGESTION_URL")));
		}
		c.close();
	}

	@Test
	public void popularSitesAreShippedInPopularDb() {
		Cursor sites = SiteProvider.querySites(cr);
		assertTrue(sites.getCount() > 0);
		sites.moveToFirst();
		assertNotNull(sites.getString(sites.getColumnIndex("url")));
		sites.close();
		// jisu.Main opens the same file directly while typing
		SQLiteDatabase db = app.openOrCreateDatabase("popular.db", 0, null);
		Cursor typed = db.rawQuery("select * from popular_site where url like ? or title like ? limit 50", new String[] { "%baidu%", "%baidu%" });
		assertEquals(1, typed.getCount());
		typed.close();
		db.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iconSaverStoresTheFaviconAndTheBookmarkRowShowsItAtThumbnailSize() throws Exception {
		SiteProvider.saveBookmark(cr, -1, "Redirected", "http://start.example/");
		new TitleSaver(app, "Landed", "http://landed.example/", null).run();
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		new IconSaver(app, "http://landed.example/", "http://start.example/", icon).run();

		Cursor c = cr.query(BOOKMARKS, new String[] { "favicon" }, null, null, null);
		assertEquals(2, c.getCount());
		while (c.moveToNext()) {
			assertNotNull(c.getBlob(0));
		}
		c.close();

		ListView list = bookmarkList(openBookmarks());
		ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.browser_BookmarkRow_Thumbnail);
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		int size = (int) (32 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
		assertEquals(size, shown.getWidth());
		assertEquals(size, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(size / 2, size / 2));
	}
}
