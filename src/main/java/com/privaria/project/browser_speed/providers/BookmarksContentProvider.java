/*
 * ContentProvider over an SQLite file, popular.db, with two tables. The bookmarks table, named by
 * Common.BOOKMARKS_TABLE, holds title, url, bookmark flag, favicon and date. popular_site holds
 * six seeded title/url rows. The URI's first path segment selects the table. Queries register for
 * change notification, and every insert, update and delete notifies the same URI.
 */
package com.privaria.project.browser_speed.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.privaria.project.browser.utils.Common;

import java.util.Arrays;
import java.util.List;

/**
 * 书签/历史记录 provider (Constants.bookmarksAuthority), 表 bookmarks 与常用网站表 popular_site,
 * 同在 jisu.Main 直接打开的 popular.db 中
 */
public class BookmarksContentProvider extends ContentProvider {

	/**
	 * Allowed values for the first path segment; table() rejects anything else.
	 */
	private static final List<String> TABLES = Arrays.asList(Common.BOOKMARKS_TABLE, "popular_site");

	// 常用网站 (title, url)
	private static final String[][] SITES = {
			{ "百度", "http://www.baidu.com" }, { "新浪", "http://www.sina.com.cn" },
			{ "腾讯", "http://www.qq.com" }, { "网易", "http://www.163.com" },
			{ "搜狐", "http://www.sohu.com" }, { "淘宝", "http://www.taobao.com" } };

	/**
	 * Created in onCreate. The database itself is opened lazily on the first query or write.
	 */
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "popular.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// bookmark and date both default to 0 when an insert omits them.
				db.execSQL("create table " + Common.BOOKMARKS_TABLE + " (_id integer primary key autoincrement, title text, url text,"
						+ " bookmark integer default 0, favicon blob, date long default 0)");
				db.execSQL("create table popular_site (_id integer primary key autoincrement, title text, url text)");
				for (String[] site : SITES) {
					// The bound arguments keep titles and URLs out of the SQL text.
					db.execSQL("insert into popular_site (title, url) values (?, ?)", site);
				}
			}

			// The schema version is 1, and an upgrade leaves existing tables untouched.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		// For example, ".../popular_site/5" selects popular_site, and any trailing id is ignored,
		// so callers must give an explicit selection. A URI with no path segments makes get(0)
		// throw IndexOutOfBoundsException.
		String table = uri.getPathSegments().get(0);
		if (!TABLES.contains(table)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to this URI, so the notifyChange calls in the write methods reach
		// observers of it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in -1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Observers are notified even when zero rows changed.
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
