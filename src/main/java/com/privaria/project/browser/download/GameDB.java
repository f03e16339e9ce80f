/*
 * Reads and writes rows of the download table through the DownLoadDBControl base, keyed by the
 * gameid column rather than the row _id. Every public method is synchronized on this instance, so
 * calls through one GameDB do not overlap, while separate instances do not share that lock.
 * Queries return GameObject lists in _id order; the update and delete paths close the helper after
 * each call and return 0 when the database throws.
 */
package com.privaria.project.browser.download;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载表 download 的读写, gameid 为下载任务的id; 状态取 DownloadService 的常量 (1 为已下载)
 */
public class GameDB extends DownLoadDBControl {

	private static final String TABLE = "download";
	/**
	 * Rows whose downloadstatus equals this count as finished; every other value, paused or error
	 * included, counts as unfinished.
	 */
	private static final int DOWNLOADED = DownloadService.DOWNLOAD_COMPLETED;

	public GameDB(Context context) {
		super(context);
	}

	public synchronized long insert(GameObject game) {
		ContentValues cv = new ContentValues();
		cv.put("gameid", game.getId());
		cv.put("easyGameId", game.getEasyGameId());
		cv.put("name", game.getName());
		cv.put("url", game.getUrl());
		cv.put("downloadpath", game.getDownloadpath());
		cv.put("size", game.getSize());
		cv.put("downloadstatus", game.getDownloadstatus());
		cv.put("downloadedsize", game.getDownloadedsize());
		cv.put("downloadtime", game.getDownloadtime());
		return insert(TABLE, cv);
	}

	public synchronized GameObject queryById(int id) {
		// If several rows share a gameid, only the first one returned is used; no match gives
		// null.
		ArrayList<GameObject> games = queryGames("select * from download where gameid = ?", id);
		return games.isEmpty() ? null : games.get(0);
	}

	/** 未下载完的任务 */
	public synchronized ArrayList<GameObject> queryUnfinish() {
		return queryGames("select * from download where downloadstatus <> ? order by _id", DOWNLOADED);
	}

	public synchronized ArrayList<GameObject> getAllDownloaded() {
		return queryGames("select * from download where downloadstatus = ? order by _id", DOWNLOADED);
	}

	public synchronized ArrayList<GameObject> getDownloading() {
		// Returns the same rows as queryUnfinish.
		return queryGames("select * from download where downloadstatus <> ? order by _id", DOWNLOADED);
	}

	/**
	 * Matches on gameid, not _id; returns the number of rows changed, 0 when none matches or on
	 * error.
	 */
	public synchronized int updateGameSizeById(int id, int size, int status, int downloadedSize, String path) {
		ContentValues cv = new ContentValues();
		cv.put("size", size);
		cv.put("downloadstatus", status);
		cv.put("downloadedsize", downloadedSize);
		cv.put("downloadpath", path);
		return updateById(id, cv);
	}

	public synchronized int updateGameStateById(int id, int status) {
		ContentValues cv = new ContentValues();
		cv.put("downloadstatus", status);
		return updateById(id, cv);
	}

	public synchronized int deleteById(int id) {
		try {
			// An exception here is logged and turned into 0 instead of reaching the caller.
			return dbHelper.getWritableDatabase().delete(TABLE, "gameid = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			dbHelper.close();
		}
	}

	/** 清空下载表 */
	public synchronized int deleteDownLoadDB() {
		// A null where clause removes every row.
		return delete(TABLE, null);
	}

	private int updateById(int id, ContentValues cv) {
		try {
			return dbHelper.getWritableDatabase().update(TABLE, cv, "gameid = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			dbHelper.close();
		}
	}

	private ArrayList<GameObject> queryGames(String sql, int value) {
		ArrayList<GameObject> games = new ArrayList<GameObject>();
		// The value is bound as a string for the single ? in sql, and the rows come back typed as
		// Object and are cast here.
		List<Object> rows = query(TABLE, sql, new String[] { String.valueOf(value) });
		if (rows != null) {
			for (Object row : rows) {
				games.add((GameObject) row);
			}
		}
		return games;
	}
}
