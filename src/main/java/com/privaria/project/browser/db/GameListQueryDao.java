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
		// Stays null when the table name is empty or no cursor is obtained, rather than becoming
		// an empty list.
		List goods = null;
		if (table == null || table.length() < 1)
		{
			return goods;
		}
		if (sql == null || sql.length() < 1)
		{
			// An empty sql falls back to reading every row of the named table.
			sql = "select * from '" + table + "'";
		}
		Cursor cursor = null;
		try
		{

			cursor = dbHelper.getWritableDatabase().rawQuery(sql,
					null);
			// Each row is mapped by column name. With custom sql, the result must include every
			// column read below.
			if (cursor != null)
			{
				goods = new ArrayList<Object>();
				while (cursor.moveToNext())
				{
					GameListBeanAll goodsBean = new GameListBeanAll();
					goodsBean.setConfigUrl(cursor.getString(
							cursor.getColumnIndex("configurl")));
					goodsBean.setOperationType(cursor.getInt(cursor
							.getColumnIndex("operationtype")));
					goodsBean.setDetails(cursor.getString(cursor
							.getColumnIndex("details")));
					// The table column gategoryid feeds the bean's categoryId.
					goodsBean.setCategoryId(cursor.getInt(cursor
							.getColumnIndex("gategoryid")));
					goodsBean.setHowToPlay(cursor.getString(cursor
							.getColumnIndex("howtoplay")));
					goodsBean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					goodsBean
							.setIntroduction(cursor.getString(cursor
									.getColumnIndex("introduction")));
					goodsBean.setLastPlayTime(cursor.getLong(cursor
							.getColumnIndex("lastplaytime")));
					goodsBean.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					goodsBean.setPackagename(cursor.getString(cursor
							.getColumnIndex("packagename")));
					goodsBean.setActivityname(cursor.getString(cursor
							.getColumnIndex("activityname")));
					goodsBean.setResolution1(cursor.getString(cursor
							.getColumnIndex("resolution1")));
					goodsBean.setResolution2(cursor.getString(cursor
							.getColumnIndex("resolution2")));
					goodsBean.setTplConUrl(cursor.getString(cursor
							.getColumnIndex("tplconurl")));
					goodsBean.setDownloadUrl(cursor.getString(cursor
							.getColumnIndex("downloadurl")));
					goodsBean.setPrice(cursor.getInt(cursor
							.getColumnIndex("price")));
					goods.add(goodsBean);
				}
			}
		} catch (Exception e)
		{
			// After a failure mid-read, the rows mapped so far are still returned.
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			// The helper is closed after every query, matching the other DAO operations.
			dbHelper.close();
		}
		return goods;
	}

}
