package com.privaria.project.browser.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privaria.project.browser.gamelist.items.BrowserTab;
import com.privaria.project.browser.gamelist.MobileViewStore;
import com.privaria.project.browser.ui.components.CustomWebView;

import java.util.ArrayList;
import java.util.List;

public final class BrowserManager {

	private BrowserManager() {
	}
	
	/**
	 * 多线程环境下，使用InstanceHolder方式实现单利模式
	 */
	public static BrowserManager getInstance(){
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * The holder class is initialised by the JVM on the first getInstance call, which gives lazy,
	 * thread-safe creation without locking.
	 */
	private static final class InstanceHolder {
		private static final BrowserManager INSTANCE = new BrowserManager();
	}
	
	private List<CustomWebView> webViews;
	
	private SharedPreferences preferences;
	
	private List<String> historyUrls=null;//历史记录URL列表
	
	private List<String> favoriteUrls =null;//收藏夹列表
	
	private List<BrowserTab> tabs=new ArrayList<BrowserTab>();
	
	public List<CustomWebView> getWebViews() {
		return webViews;
	}

	public void setWebViews(List<CustomWebView> webViews) {
		this.webViews = webViews;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}
	
	public List<BrowserTab> getTabs(){
		return this.tabs;
	}
	
	public synchronized void removeClosedTabs(){
		List<BrowserTab> tabsEx=new ArrayList<BrowserTab>();
		for(BrowserTab browserTab:tabs){
			if(!browserTab.isFinished()){
				tabsEx.add(browserTab);
			}
		}
		// The old list is cleared before being replaced. Any list obtained earlier from getTabs
		// becomes empty instead of keeping stale tabs.
		tabs.clear();
		tabs=tabsEx;
	}
	
	public synchronized void removeTab(int position){
		Log.d("------------", "--------------");
		tabs.remove(position);
	}
	
	/**
	 * 得到所有历史记录的URL
	 */
	public List<String> getHistoryUrls(Context context){
		// Loaded once from the store and cached. Later calls return the same list until
		// clearHistoryCache sets it back to null.
		if(this.historyUrls==null){
			MobileViewStore pageView=new MobileViewStore(context);
			pageView.open();
			this.historyUrls=pageView.getHistoryUrls();
			pageView.close();
		}
		return this.historyUrls;
	}
	
	/**
	 * 清空历史记录URL缓存
	 */
	public void clearHistoryCache(){
		this.historyUrls=null;
	}
	
	/**
	 * 得到收藏夹列表
	 */
	public List<String> getFavoriteUrls(Context context){
		// Cached the same way as the history list, and reset by clearFavoriteCache.
		if(this.favoriteUrls==null){
			MobileViewStore pageView=new MobileViewStore(context);
			pageView.open();
			this.favoriteUrls=pageView.getFavoriteUrls();
			pageView.close();
		}
		return this.favoriteUrls;
	}
	
	public void clearFavoriteCache(){
		this.favoriteUrls=null;
	}
	
}
