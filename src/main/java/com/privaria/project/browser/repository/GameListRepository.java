/*
 * Builds the default game list by reading assets/gamelist.json fully into memory, decoding it as
 * UTF-8 and mapping each array element to a GameListBeanAll.
 */
package com.privaria.project.browser.repository;

import android.content.Context;

import com.privaria.project.browser.bean.GameListBeanAll;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 默认游戏列表: assets/gamelist.json, 键名同 gamelist 表的列名
 */
public class GameListRepository {

	public static List<GameListBeanAll> loadGameList(Context context) {
		try {
			InputStream in = context.getAssets().open("gamelist.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until the stream reports no more data.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			List<GameListBeanAll> games = new ArrayList<GameListBeanAll>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				GameListBeanAll game = new GameListBeanAll();
				// _id is required: getInt throws when it is missing and aborts the whole list,
				// while every other key uses opt, which gives 0 or an empty string when absent.
				game.setId(o.getInt("_id"));
				// The key is spelled gategoryid in the asset, not categoryid.
				game.setCategoryId(o.optInt("gategoryid"));
				game.setOperationType(o.optInt("operationtype"));
				game.setName(o.optString("name"));
				game.setResolution1(o.optString("resolution1"));
				game.setResolution2(o.optString("resolution2"));
				game.setIntroduction(o.optString("introduction"));
				game.setDetails(o.optString("details"));
				game.setHowToPlay(o.optString("howtoplay"));
				game.setConfigUrl(o.optString("configurl"));
				game.setPackagename(o.optString("packagename"));
				game.setActivityname(o.optString("activityname"));
				game.setLastPlayTime(o.optLong("lastplaytime"));
				game.setTplConUrl(o.optString("tplconurl"));
				game.setDownloadUrl(o.optString("downloadurl"));
				game.setPrice(o.optInt("price"));
				games.add(game);
			}
			return games;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
