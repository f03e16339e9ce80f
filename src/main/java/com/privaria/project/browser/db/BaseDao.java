/*
 * Provides synchronized insert, update, delete and raw-SQL helpers over one GameDbHelper that
 * opens SampleStore.db at version 1, leaving query to subclasses. Each method gets a writable
 * database, runs one operation, and closes the helper in finally, so no connection stays open
 * between calls. Exceptions are printed and swallowed, so callers see only the default result: -1
 * for insert, 0 for delete and update, and false for the batch methods.
 */
package com.privaria.project.browser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

public abstract class BaseDao
{

	private static final boolean DBG = true;

	protected GameDbHelper dbHelper = null;

	protected BaseDao(Context context)
	{
		dbHelper = new GameDbHelper(context, "SampleStore.db", null, 1);
	}

	public synchronized long insert(String table, ContentValues values)
	{
		// Stays -1 when values is null or the insert throws, matching the -1 that
		// SQLiteDatabase.insert itself returns on failure.
		long insertResult = -1;

		if (values != null)
		{
			try
			{
				// 向数据库插入记录
				insertResult = dbHelper.getWritableDatabase().insert(table,
						null, values);
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				// close database
				dbHelper.close();
			}
		}

		return insertResult;
	}

	/**
	 * 同时增加多条记录
	 */
	public synchronized boolean multiInsert(String table,
			List<ContentValues> values)
	{
		boolean result = false;
		if (values != null && values.size() >= 1)
		{
			SQLiteDatabase db = null;
			try
			{
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				long insertResult = -1;
				for (int i = 0; i < values.size(); i++)
				{
					insertResult = db.insert(table, null, values.get(i));
					// A row id below 1 returns false at once, and finally ends the transaction
					// without setTransactionSuccessful, so every row inserted earlier in this
					// batch is rolled back.
					if (insertResult < 1)
					{
						return result;
					}
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				db.endTransaction();
				// close database
				dbHelper.close();
			}
		}
		return result;
	}

	public synchronized int delete(String table, String whereClause)
	{
		int deleteResult = 0;
		try
		{

			deleteResult = dbHelper.getWritableDatabase().delete(
					table, whereClause, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			dbHelper.close();
		}

		return deleteResult;
	}

	public synchronized int update(String table, String whereClause,
			ContentValues values)
	{
		int updateResult = 0;
		// A null or empty whereClause skips the update and returns 0, so this method never updates
		// a whole table.
		if (values != null && !TextUtils.isEmpty(whereClause))
		{
			try
			{
				updateResult = dbHelper.getWritableDatabase().update(
						table, values, whereClause, null);
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				dbHelper.close();
			}
		}
		return updateResult;
	}

	/**
	 * @param table
	 *            表名
	 * @param key
	 *            where条件中的字段
	 */
	public synchronized boolean multiUpdate(String table, String key,
			List<ContentValues> values)
	{
		boolean result = false;
		if (values != null && values.size() >= 1)
		{
			SQLiteDatabase db = null;
			try
			{
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				long updateResult = -1;
				for (int i = 0; i < values.size(); i++)
				{
					// Each row's where clause is the key column equal to that row's own value for
					// key. For example, key "_id" with _id 7 gives "_id = 7", so every entry must
					// hold the key column.
					updateResult = db.update(table, values.get(i), key + " = "
							+ values.get(i).get(key), null);
					// A row that matches nothing ends the batch with false and rolls back the
					// updates already made.
					if (updateResult < 1)
					{
						return result;
					}
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				db.endTransaction();
				// close database
				dbHelper.close();
			}
		}
		return result;
	}

	public synchronized void doSql(String sql)
	{
		if (sql != null)
		{
			try
			{
				dbHelper.getWritableDatabase().execSQL(sql);
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				dbHelper.close();
			}
		}
	}

	public abstract List<Object> query(String table, String sql);

}
