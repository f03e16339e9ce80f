/*
 * Creates the schema for the game store: a gamelist table whose _id is given by the inserted data,
 * and a download table whose _id autoincrements. onCreate only creates tables and adds no rows,
 * and any error it meets is printed and swallowed. Both statements use IF NOT EXISTS, so onUpgrade
 * can call onCreate again after dropping download.
 */
package com.privaria.project.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDbHelper extends SQLiteOpenHelper
{

	private boolean enabled = true;

	private final static String TAG = GameDbHelper.class.getSimpleName();

	public GameDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * 建表方法只负责建表，不负责将相应数据添加
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append(" CREATE TABLE IF NOT EXISTS ");
			sb.append("gamelist");
			sb.append(" (");
			sb.append("_id INTEGER PRIMARY KEY,");
			sb.append("gategoryid INTEGER, ");
			sb.append("operationtype INTEGER,");
			sb.append("name VARCHAR(200),");
			sb.append("resolution1 VARCHAR,");
			sb.append("resolution2 VARCHAR,");
			sb.append("introduction VARCHAR, ");
			// 游戏内容
			sb.append("details VARCHAR, ");
			// 操作介绍
			sb.append("howtoplay VARCHAR, ");
			// 执行地址
			sb.append("configurl VARCHAR, ");
			// 包名
			sb.append("packagename VARCHAR, ");
			// activityname
			sb.append("activityname VARCHAR, ");
			sb.append("lastplaytime LONG ,");
			sb.append("tplconurl VARCHAR ,");
			// 下载url
			sb.append("downloadurl VARHCAR ,");
			sb.append("price INTEGER )");

			StringBuilder downloadTableSb = new StringBuilder();

			downloadTableSb.append(" CREATE TABLE IF NOT EXISTS ");
			downloadTableSb.append("download");
			downloadTableSb.append(" ( ");
			downloadTableSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT ,");
			downloadTableSb.append("gameposition INTEGER , ");
			downloadTableSb.append("gameid INTEGER , ");
			downloadTableSb.append("easyGameId INTEGER , ");
			downloadTableSb.append("name VARCHAR , ");
			downloadTableSb.append("url VARCHAR ,");
			downloadTableSb.append("downloadpath VARCHAR ,");
			downloadTableSb.append("size INTEGER ,");
			downloadTableSb.append("downloadstatus INTEGER ,");
			downloadTableSb.append("downloadedsize INTEGER ,");
			downloadTableSb.append("downloadtime INTEGER )");

			// gamelist is created first. If that statement throws, the catch also skips creating
			// download.
			sqLiteDatabase.execSQL(sb.toString());

			sqLiteDatabase.execSQL(downloadTableSb.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion)
	{
		// Only download is dropped. onCreate's IF NOT EXISTS then leaves gamelist and its rows in
		// place while download is recreated empty.
		sqLiteDatabase.execSQL("DROP TABLE download");
		onCreate(sqLiteDatabase);
	}
}
