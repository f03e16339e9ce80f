/*
 * Reads and writes game records in the "gamelist" table through GameListQueryDao. A new DAO is
 * created from the supplied context on each call, and each call is independent.
 */
package com.privaria.project.browser.gamelist;

import android.content.ContentValues;
import android.content.Context;

import com.privaria.project.browser.bean.GameListBeanAll;

import java.util.ArrayList;
import java.util.List;

public class GameListDao {
	
	public static List<GameListBeanAll> getGameList(Context context){
		com.privaria.project.browser.db.GameListQueryDao dao=new com.privaria.project.browser.db.GameListQueryDao(context);
		// Each row is cast to GameListBeanAll, so the query must return beans of that type or the
		// loop fails with a ClassCastException.
		List rows=dao.query("gamelist", "select * from gamelist");
		// Returns null rather than an empty list when the table has no rows or the query yields
		// nothing, so callers must check for null.
		if(rows==null ||rows.size()<1)return null;
		List<GameListBeanAll> games=new ArrayList<GameListBeanAll>();
		for(int i=0;i<rows.size();i++){
			games.add((GameListBeanAll) rows.get(i));
		}
		return games;
		
	}
	
	
	public static long  insertGame(GameListBeanAll gameList,Context context){
		// Null beans and ids below 1 return 0 without opening the database; callers cannot tell
		// this apart from a failed insert that also returns 0.
		if(gameList==null || gameList.getId()<1){
			return 0;
		}else{
			com.privaria.project.browser.db.GameListQueryDao dao=new com.privaria.project.browser.db.GameListQueryDao(context);
			ContentValues cv=new ContentValues();
			// The keys must match the gamelist column names exactly as they are spelled here. The
			// bean id is written to "_id" explicitly instead of being generated by the database.
			cv.put("gategoryid", gameList.getCategoryId());
			cv.put("configurl", gameList.getConfigUrl());
			cv.put("details", gameList.getDetails());
			cv.put("howtoplay", gameList.getHowToPlay());
			cv.put("_id", gameList.getId());
			cv.put("operationtype", gameList.getOperationType());
			cv.put("introduction", gameList.getIntroduction());
			cv.put("lastplaytime", gameList.getLastPlayTime());
			cv.put("name", gameList.getName());
			cv.put("packagename", gameList.getPackagename());
			cv.put("activityname", gameList.getActivityname());
			cv.put("resolution1", gameList.getResolution1());
			cv.put("resolution2", gameList.getResolution2());
			cv.put("tplconurl", gameList.getTplConUrl());
			cv.put("downloadurl", gameList.getDownloadUrl());
			cv.put("price", gameList.getPrice());
			return dao.insert("gamelist", cv);	
		}
		
	}
	

	

}
