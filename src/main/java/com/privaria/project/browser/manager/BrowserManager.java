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
	
	private List<String> adblockExceptionUrls=null;//不做广告过滤的网址列表
	
	private List<String> mobileViewUrls =null;//手机视图网址列表
	
	private List<BrowserTab> downloads=new ArrayList<BrowserTab>();
	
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
	
	public List<BrowserTab> getDownloads(){
		return this.downloads;
	}
	
	public synchronized void removeFinishedDownloads(){
		List<BrowserTab> unfinished=new ArrayList<BrowserTab>();
		for(BrowserTab download:downloads){
			if(!download.isFinished()){
				unfinished.add(download);
			}
		}
		// The old list is cleared before being replaced. Any list obtained earlier from getDownloads
		// becomes empty instead of keeping stale downloads.
		downloads.clear();
		downloads=unfinished;
	}
	
	public synchronized void removeDownload(int position){
		Log.d("------------", "--------------");
		downloads.remove(position);
	}
	
	/**
	 * 得到所有不做广告过滤的网址
	 */
	public List<String> getAdblockExceptionUrls(Context context){
		// Loaded once from the store and cached. Later calls return the same list until
		// clearAdblockExceptionCache sets it back to null.
		if(this.adblockExceptionUrls==null){
			MobileViewStore store=new MobileViewStore(context);
			store.open();
			this.adblockExceptionUrls=store.getAdblockExceptionUrls();
			store.close();
		}
		return this.adblockExceptionUrls;
	}
	
	/**
	 * 清空不做广告过滤的网址缓存
	 */
	public void clearAdblockExceptionCache(){
		this.adblockExceptionUrls=null;
	}
	
	/**
	 * 得到手机视图网址列表
	 */
	public List<String> getMobileViewUrls(Context context){
		// Cached the same way as the adblock exception list, and reset by clearMobileViewCache.
		if(this.mobileViewUrls==null){
			MobileViewStore store=new MobileViewStore(context);
			store.open();
			this.mobileViewUrls=store.getMobileViewUrls();
			store.close();
		}
		return this.mobileViewUrls;
	}
	
	public void clearMobileViewCache(){
		this.mobileViewUrls=null;
	}
	
}
