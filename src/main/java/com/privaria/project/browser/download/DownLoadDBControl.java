/*
 * Reads download records from SQLite into GameObject instances. The two-argument query calls the
 * three-argument form with no bind arguments. That form either selects every row of the named
 * table or runs the condition as a complete statement, then copies each row's columns into a
 * GameObject and collects them in a list. The cursor and the helper are closed after every call,
 * whether or not the query succeeded.
 */
package com.privaria.project.browser.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privaria.project.browser.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDBControl extends BaseDao{

	private static final String TAG = DownLoadDBControl.class.getSimpleName();
	private static final boolean DBG = true;

	public DownLoadDBControl(Context ctx)
	{
		super(ctx);
	}

	/**
	 * condition为空时查询整张表，否则将condition作为sql语句执行
	 * @param tableName
	 * @param condition
	 * @return 查询结果，表名为空时返回null
	 */
	@Override
	public List<Object> query(String tableName, String condition) {
		// With null args, a condition passed here must contain no ? placeholders.
		return query(tableName, condition, null);
	}

	/**
	 * 同上, args 为condition中?的取值
	 */
	public List<Object> query(String tableName, String condition, String[] args) {
		List<Object> gameList = null;
		Cursor cursor = null;
		// A null or empty table name returns null before the database is opened, even when the
		// condition alone would be a complete statement.
		if(tableName==null||tableName.length()<1)
			return null;
		String selectString;
		if(condition==null||condition.length()<1){
			selectString = "select * from '"+tableName+"'";
		}else{
			// The condition is the whole SQL text, not a WHERE clause, so tableName is only
			// checked for being non-empty.
			selectString =condition;
		}
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(selectString, args);
			if(cursor!=null){
				gameList = new ArrayList<Object>();
				while (cursor.moveToNext()) {
					GameObject game = new GameObject();
					// If a column is missing from the result, getColumnIndex gives -1 and the read
					// throws; the catch below ends the loop.
					game.setEasyGameId(cursor.getInt(cursor.getColumnIndex("easyGameId")));
					game.setId(cursor.getInt(cursor.getColumnIndex("gameid")));
					game.setName(cursor.getString(cursor.getColumnIndex("name")));
					game.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					game.setSize(cursor.getInt(cursor.getColumnIndex("size")));
					game.setDownloadstatus(cursor.getInt(cursor.getColumnIndex("downloadstatus")));
					game.setDownloadedsize(cursor.getInt(cursor.getColumnIndex("downloadedsize")));
					game.setDownloadtime(cursor.getInt(cursor.getColumnIndex("downloadtime")));
					game.setDownloadpath(cursor.getString(cursor.getColumnIndex("downloadpath")));
					gameList.add(game);
				}
			}
		}catch(Exception e){
			if (DBG)
				e.printStackTrace();
		}finally{
			if(cursor!=null)cursor.close();
			// The helper is closed after each query, so every call opens the database again.
			dbHelper.close();
		}
		return gameList;
	}
}
