/*
 * Reads table rows into GameListBeanAll objects, one per cursor row, by copying each gamelist
 * column into the matching setter. When no SQL is given, it selects every row of the named table.
 * It returns null when table is null or empty, or when the query throws before the list exists. An
 * empty list means the query ran and matched nothing. The cursor and the helper are both closed in
 * finally.
 */
package com.privaria.project.browser.db;

import android.content.Context;
import android.database.Cursor;

import com.privaria.project.browser.bean.GameListBeanAll;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表查询
 * 
 * 
 */
public class GameListQueryDao extends BaseDao
{

	public GameListQueryDao(Context context)
	{
		super(context);
	}

	@Override
	public List<Object> query(String table, String sql)
	{
		List games = null;
		if (table == null || table.length() < 1)
		{
			return games;
		}
		if (sql == null || sql.length() < 1)
		{
			// For example, table gamelist gives select * from 'gamelist'.
			sql = "select * from '" + table + "'";
		}
		Cursor cursor = null;
		try
		{

			// Custom SQL must return the gamelist columns, because getColumnIndex gives -1 for a
			// missing column. Reading index -1 throws, so the catch returns only the rows read
			// before it.
			cursor = dbHelper.getWritableDatabase().rawQuery(sql,
					null);
			if (cursor != null)
			{
				games = new ArrayList<Object>();
				while (cursor.moveToNext())
				{
					GameListBeanAll game = new GameListBeanAll();
					game.setConfigUrl(cursor.getString(
							cursor.getColumnIndex("configurl")));
					game.setOperationType(cursor.getInt(cursor
							.getColumnIndex("operationtype")));
					game.setDetails(cursor.getString(cursor
							.getColumnIndex("details")));
					game.setCategoryId(cursor.getInt(cursor
							.getColumnIndex("gategoryid")));
					game.setHowToPlay(cursor.getString(cursor
							.getColumnIndex("howtoplay")));
					game.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					game
							.setIntroduction(cursor.getString(cursor
									.getColumnIndex("introduction")));
					game.setLastPlayTime(cursor.getLong(cursor
							.getColumnIndex("lastplaytime")));
					game.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					game.setPackagename(cursor.getString(cursor
							.getColumnIndex("packagename")));
					game.setActivityname(cursor.getString(cursor
							.getColumnIndex("activityname")));
					game.setResolution1(cursor.getString(cursor
							.getColumnIndex("resolution1")));
					game.setResolution2(cursor.getString(cursor
							.getColumnIndex("resolution2")));
					game.setTplConUrl(cursor.getString(cursor
							.getColumnIndex("tplconurl")));
					game.setDownloadUrl(cursor.getString(cursor
							.getColumnIndex("downloadurl")));
					game.setPrice(cursor.getInt(cursor
							.getColumnIndex("price")));
					games.add(game);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			// The helper is closed after every query, just as BaseDao closes it after each write.
			dbHelper.close();
		}
		return games;
	}

}
