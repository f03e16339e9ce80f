/*
 * Keeps two URL lists in the SQLite database mobileviews.db: the mobile view table, with add,
 * delete, lookup and clear, and the adblock exception table, which is only read here as plain
 * strings. open must be called before any other method, since it creates the helper and the
 * writable handle they all use; close releases it. Both tables are created on the first open, and
 * onUpgrade does nothing, so a version change keeps the old schema.
 */
package com.privaria.project.browser.gamelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机视图网址（通过移动代理打开的网址）与广告过滤例外网址的存储
 */
public class MobileViewStore {

	private static final String DATABASE_NAME = "mobileviews.db";
	private static final int DATABASE_VERSION = 1;

	private static final String MOBILE_VIEW_TABLE = "mobile_views";
	private static final String ADBLOCK_EXCEPTION_TABLE = "adblock_exceptions";

	private final Context context;
	private DbHelper dbHelper;
	private SQLiteDatabase db;

	public MobileViewStore(Context context) {
		this.context = context;
	}

	public MobileViewStore open() {
		dbHelper = new DbHelper(context);
		// getWritableDatabase runs onCreate on the first open, so both tables exist from here on.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public Cursor getAllMobileViews() {
		// A cursor with _id and url, sorted by url; the caller owns it and has to close it.
		return db.query(MOBILE_VIEW_TABLE, new String[] { "_id", "url" }, null, null, null, null, "url");
	}

	public long insertMobileView(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(MOBILE_VIEW_TABLE, null, values);
	}

	public void deleteMobileView(long id) {
		db.delete(MOBILE_VIEW_TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	public String getMobileViewUrl(long id) {
		// Stays null when no row has this id.
		String url = null;
		Cursor cursor = db.query(MOBILE_VIEW_TABLE, new String[] { "url" }, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			url = cursor.getString(0);
		}
		cursor.close();
		return url;
	}

	public void clearMobileViews() {
		db.delete(MOBILE_VIEW_TABLE, null, null);
	}

	/** 手机视图列表中的网址 */
	public List<String> getMobileViewUrls() {
		return getUrls(MOBILE_VIEW_TABLE);
	}

	/** 不做广告过滤的网址 */
	public List<String> getAdblockExceptionUrls() {
		return getUrls(ADBLOCK_EXCEPTION_TABLE);
	}

	private List<String> getUrls(String table) {
		List<String> urls = new ArrayList<String>();
		// There is no order clause, so the urls come back in whatever order SQLite returns them.
		Cursor cursor = db.query(table, new String[] { "url" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			urls.add(cursor.getString(0));
		}
		cursor.close();
		return urls;
	}

	/**
	 * Version 1 schema: each table holds only an autoincrement id and a url text.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + MOBILE_VIEW_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
			db.execSQL("CREATE TABLE " + ADBLOCK_EXCEPTION_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
