/*
 * Reads and writes bookmark and history rows in a content provider and builds URL suggestion
 * cursors. Every call reaches the provider through uri(), which reads the static source switch, so
 * setSource redirects all later calls. The writers that update first and insert only when nothing
 * matched are synchronized on the class, so two such calls in this process cannot interleave.
 */
package com.privaria.project.browser_speed.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser.utils.Constants;

import java.io.ByteArrayOutputStream;

/**
 * 书签、历史记录与网址联想: INTERNAL 读本应用的 provider, STOCK 读系统浏览器的书签 provider
 */
public class SiteProvider {

	public enum BookmarkSource {
		STOCK, INTERNAL
	}

	private static final Uri STOCK_URI = Uri.parse("content://browser/bookmarks");
	private static final Uri INTERNAL_URI = Uri.parse("content://" + Constants.bookmarksAuthority + "/" + Common.BOOKMARKS_TABLE);
	private static final Uri SITES_URI = Uri.parse("content://" + Constants.bookmarksAuthority + "/popular_site");
	private static final Uri WEAVE_URI = Uri.parse("content://" + Common.WEAVE_AUTHORITY + "/" + Common.WEAVE_BOOKMARKS_TABLE);

	private static BookmarkSource source = BookmarkSource.INTERNAL;

	public static void setSource(BookmarkSource bookmarkSource) {
		source = bookmarkSource;
	}

	private static Uri uri() {
		return source == BookmarkSource.STOCK ? STOCK_URI : INTERNAL_URI;
	}

	/** 书签 (_id, title, url, favicon), 按标题排序 */
	public static Cursor getBookmarks(ContentResolver cr) {
		// Rows that exist only as history have bookmark 0 and are left out; the sort ignores
		// letter case.
		return cr.query(uri(), new String[] { "_id", "title", "url", "favicon" }, "bookmark = 1", null, "title COLLATE NOCASE");
	}

	/** 访问过的网页, 最近的在前 */
	public static Cursor getHistory(ContentResolver cr) {
		return cr.query(uri(), new String[] { "_id", "title", "url", "bookmark", "favicon", "date" }, "date > 0", null, "date DESC");
	}

	/** 新建 (id 为 -1; 已有该网址的记录则标为书签) 或修改书签 */
	public static synchronized void saveBookmark(ContentResolver cr, long id, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("bookmark", 1);
		// With id -1, an existing row for the same URL, history or bookmark, becomes a bookmark
		// with the new title; a row is inserted only when that update matched none.
		if (id != -1) {
			cr.update(uri(), values, "_id = ?", new String[] { String.valueOf(id) });
		} else if (cr.update(uri(), values, "url = ?", new String[] { url }) == 0) {
			cr.insert(uri(), values);
		}
	}

	public static void setAsBookmark(ContentResolver cr, long id, boolean bookmark) {
		ContentValues values = new ContentValues();
		values.put("bookmark", bookmark ? 1 : 0);
		cr.update(uri(), values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** 记录一次访问: 已有该网址 (或原网址) 的记录则更新时间与标题 (书签保留自己的标题), 否则新增 */
	public static synchronized void updateHistory(ContentResolver cr, String title, String url, String originalUrl) {
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());
		// The first update writes only the date; urls() repeats url when originalUrl is null, so
		// both placeholders are always filled.
		if (cr.update(uri(), values, "url = ? OR url = ?", urls(url, originalUrl)) == 0) {
			values.put("title", title);
			values.put("url", url);
			values.put("bookmark", 0);
			cr.insert(uri(), values);
		} else {
			// The second update also writes the title, but only on rows with bookmark 0. Example:
			// a bookmark titled Home visited under the title Welcome gets the new date and keeps
			// Home.
			values.put("title", title);
			cr.update(uri(), values, "(url = ? OR url = ?) AND bookmark = 0", urls(url, originalUrl));
		}
	}

	/** 保存网址与原网址的图标; 图标先于标题到达时由它新增该网页的记录 */
	public static synchronized void updateFavicon(ContentResolver cr, String url, String originalUrl, Bitmap favicon) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		favicon.compress(Bitmap.CompressFormat.PNG, 100, os);
		ContentValues values = new ContentValues();
		values.put("favicon", os.toByteArray());
		// A row inserted here carries no title or date; a later updateHistory for the same URL
		// matches it and fills both, since its bookmark flag is 0.
		if (cr.update(uri(), values, "url = ? OR url = ?", urls(url, originalUrl)) == 0) {
			values.put("url", url);
			values.put("bookmark", 0);
			cr.insert(uri(), values);
		}
	}

	private static String[] urls(String url, String originalUrl) {
		return new String[] { url, originalUrl != null ? originalUrl : url };
	}

	/** 网址联想: 标题或网址含 constraint 的书签与历史 (constraint 为 null 时全部), useWeave 时加上 weave 书签 */
	public static Cursor query(ContentResolver cr, String constraint, boolean useWeave) {
		String selection = null;
		String[] args = null;
		if (constraint != null) {
			selection = "title LIKE ? OR url LIKE ?";
			args = new String[] { "%" + constraint + "%", "%" + constraint + "%" };
		}
		MatrixCursor result = new MatrixCursor(new String[] { "_id", "URL_SUGGESTION_TITLE", "URL_SUGGESTION_URL" });
		addSuggestions(result, cr.query(uri(), new String[] { "title", "url" }, selection, args, "bookmark DESC, date DESC"));
		if (useWeave) {
			addSuggestions(result, cr.query(WEAVE_URI, new String[] { "title", "url" }, selection, args, null));
		}
		return result;
	}

	/**
	 * A null cursor is skipped. Each row's _id is the count before it is added, so ids run 0, 1, 2
	 * across both sources, and each source cursor is closed after copying.
	 */
	private static void addSuggestions(MatrixCursor result, Cursor c) {
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			result.addRow(new Object[] { result.getCount(), c.getString(0), c.getString(1) });
		}
		c.close();
	}

	/** 常用网站 (_id, title, url) */
	public static Cursor querySites(ContentResolver cr) {
		return cr.query(SITES_URI, new String[] { "_id", "title", "url" }, null, null, "_id");
	}
}
