/*
 * Keeps search URL templates, the user agent string, skin defaults, provider authorities, link
 * maps and the external storage directories for skins and link icons, all as static fields.
 */
package com.privaria.project.browser.utils;

import android.os.Environment;

import com.privaria.record.data.model.HistoryItem;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {
	// search engines
	public static ArrayList<HistoryItem> addedLinks; // 添加的链接
	/**
	 * The %s in each template marks where the query goes; defaultSearchUrl starts empty.
	 */
	public static String googleSearchUrl = "http://www.google.com.hk/m?q=%s";
	public static String baiduSearchUrl = "http://www.baidu.com/s?wd=%s";
	public static String easouSearchUrl = "http://i.easou.com/s.m?q=%s";
	public static String defaultSearchUrl = "";
	// user agent
	public static String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.7 (KHTML, like Gecko) Chrome/7.0.517.44 Safari/534.7"; 
	// skins
	public static String defaultSkin = "yellow"; // 默认皮肤
	/**
	 * Resolved once when the class loads, from the external storage directory at that time.
	 * linkIconsDirPath below follows the same rule and is where BgImageDownloadTask stores
	 * background images.
	 */
	public static final String skinsDirPath = Environment
			.getExternalStorageDirectory().getPath() + "/17VEEBrowser/skins"; // 皮肤存放目录
	// provider authorities
	public static String bookmarksAuthority = "com.privaria.project.browser_speed.providers.bookmarkscontentprovider";
	public static String weaveAuthority = "com.privaria.project.browser_speed.providers.weavecontentprovider";
	// 链接名称与链接的映射
	public static HashMap<String, HistoryItem> linkMap = new HashMap<String, HistoryItem>();
	public static HashMap<String, HistoryItem> defaultLinkMap = new HashMap<String, HistoryItem>();
	public static HashMap<String, HistoryItem> addLinkMap =new HashMap<String, HistoryItem>();  
	public static final String linkIconsDirPath = Environment
			.getExternalStorageDirectory().getPath() + "/17VEEBrowser/linkicons"; // 书签图标目录
}
