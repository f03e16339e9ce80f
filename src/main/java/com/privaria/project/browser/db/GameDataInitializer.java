/*
 * Seeds the game list on first use: when GameListDao returns null, each game loaded by
 * GameListRepository is inserted one at a time. A non-null result, even an empty list, leaves the
 * store unchanged.
 */
package com.privaria.project.browser.db;

import android.content.Context;

import com.privaria.project.browser.bean.GameListBeanAll;
import com.privaria.project.browser.repository.GameListRepository;
import com.privaria.project.browser.gamelist.GameListDao;

import java.util.List;

public class GameDataInitializer {
	
	public static void initialize(Context context){
		List<GameListBeanAll> games=GameListDao.getGameList(context);
		if(games==null){
			List<GameListBeanAll> defaultGames=GameListRepository.loadGameList(context);
			if(defaultGames!=null){
				for(GameListBeanAll game:defaultGames){
					GameListDao.insertGame(game, context);
				}
			}
		}
	}
}
