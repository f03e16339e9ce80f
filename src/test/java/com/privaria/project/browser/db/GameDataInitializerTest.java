/*
 * Robolectric tests of the game list seeded by GameDataInitializer and of
 * GameListQueryDao.multiUpdate, each test calling initialize itself so neither relies on the
 * other's data.
 */
package com.privaria.project.browser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;

import com.privaria.project.browser.bean.GameListBeanAll;
import com.privaria.project.browser.gamelist.GameListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDataInitializerTest {

	@Test
	public void firstRunSeedsTheShippedGameListOnceAndASecondRunAddsNothing() {
		Context context = RuntimeEnvironment.getApplication();
		GameDataInitializer.initialize(context);
		List<GameListBeanAll> games = GameListDao.getGameList(context);
		// The shipped list has exactly two games; the second is the download entry, with id 2,
		// category 2 and operation type 2.
		assertEquals(2, games.size());
		GameListBeanAll download = games.get(1);
		assertEquals(2, download.getId());
		assertEquals(2, download.getCategoryId());
		assertEquals(2, download.getOperationType());
		assertEquals("下载游戏", download.getName());
		assertEquals("http://203.0.113.10/download/1002", download.getDownloadUrl());
		assertEquals("http://192.168.102.6:2080/", games.get(0).getConfigUrl());

		// Running initialize again must leave the count at 2, so a second run inserts no
		// duplicates.
		GameDataInitializer.initialize(context);
		assertEquals(2, GameListDao.getGameList(context).size());
	}

	@Test
	public void aBatchUpdateThatFailsOnItsSecondRowStoresNothingAndSaysSo() {
		Context context = RuntimeEnvironment.getApplication();
		GameDataInitializer.initialize(context);
		String name = GameListDao.getGameList(context).get(0).getName();
		ContentValues renamed = new ContentValues();
		renamed.put("_id", 1);
		renamed.put("name", "新名字");
		ContentValues unknownColumn = new ContentValues();
		unknownColumn.put("_id", 2);
		unknownColumn.put("rating", 5);
		// The first row alone would rename game 1; the second names an unknown column, so the
		// whole batch must fail, return false and leave the first name unchanged.
		assertFalse(new GameListQueryDao(context).multiUpdate("gamelist", "_id", Arrays.asList(renamed, unknownColumn)));
		assertEquals(name, GameListDao.getGameList(context).get(0).getName());
	}
}
