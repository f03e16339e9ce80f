/*
 * Holds process-wide mutable state as public static fields: page and tab bookkeeping, download
 * progress and status maps, update settings, night mode views and content provider names. No
 * methods wrap access, so callers read and write these maps and lists directly, and every part of
 * the app sees the same instances.
 */
package com.privaria.project.browser.utils;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.privaria.project.browser.download.DownloadStatus;
import com.privaria.project.browser.gamelist.BitmapHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class Common {
	/************************************************** 页面控制变量 **/
	public static String skinsDirPath; // 皮肤存放目录
	public static String linkIconsDirPath; // 书签图标目录
	public static String skinName; // 皮肤目录名称
	/************************************************** 页面控制变量 **/
	public static View currentView;// 当前显示的view
	public static Intent currentIntent;
	public static String currentTitle;
	public static String lastUrl="";
	public static WindowManager windowManager;
	public static WindowManager.LayoutParams layoutParams;
	// 夜间模式
	public static boolean nightMode;
	public static View nightView;
	// 返回按钮返回到的窗口id
	public static HashMap<Integer, Integer> tabIndexMap = new HashMap<Integer, Integer>(); // <id, index>
	public static HashMap<Integer, Integer> tabIdMap = new HashMap<Integer, Integer>(); // <index, id>
	// 下载
	public static HashMap<Integer, DownloadStatus> downloadObjects = new HashMap<Integer, DownloadStatus>(); // <id,
																												// status>
	// 有新页面待打开时，将旧页面id加入tabPageIndexes
	public static ArrayList<Integer> tabPageIndexes = new ArrayList<Integer>();
	public static String downloadPath;
	/**
	 * downloadProgress and downloadStatus are keyed by list position, while downloadObjects above
	 * is keyed by download id.
	 */
	public static HashMap<Integer, Integer> downloadProgress = new HashMap<Integer, Integer>(); // <position, percent>
	public static HashMap<Integer, Integer> downloadStatus = new HashMap<Integer, Integer>(); // <position, status>
	// 升级 (config.xml)
	public static String updateServer;
	public static String updateJson;
	public static String updateFile;
	public static String updatePackageName;
	// 页面
	public static int currentTabIndex = 0; // 当前页面
	public static ArrayList<BitmapHolder> tabList = new ArrayList<BitmapHolder>();
	public static HashMap<Integer, String> titleMap = new HashMap<Integer, String>(); // <id,
																										// title>
	public static boolean[] tabFullscreen = new boolean[10];

	/**
	 * This is a fixed absolute path with a trailing slash, unlike the directory paths in
	 * Constants, which are built from the external storage directory.
	 */
	public static final String DOWNLOAD_SDCARD_PATH = "/sdcard/17VEEBrowser/download/";
	public static int DISPLAYINDEX = 1;
	public static boolean isLoading = false;
	public static String WEAVE_AUTHORITY = "com.privaria.project.browser.providers.weavecontentprovider";
	public static String WEAVE_BOOKMARKS_TABLE = "WEAVE_BOOKMARKS";
	public static String BOOKMARK_AUTHORITY  = "com.privaria.project.browser.providers.bookmarkscontentprovider";
	public static String BOOKMARKS_TABLE = "bookmarks";
	public static boolean[] tabOpenedFromIntent = new boolean[10]; 
	public static boolean MainPageVisble = true;
}
