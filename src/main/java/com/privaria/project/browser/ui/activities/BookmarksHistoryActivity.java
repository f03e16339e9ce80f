/*
 * Hosts two tabs, each running its own child activity, and is the single exit point for them:
 * children such as BookmarksListActivity call addOpenItems to build their long-press menus and
 * openUrl for clicks. The chosen URL goes back as this activity's result together with a
 * new-window flag, and this activity then finishes.
 */
package com.privaria.project.browser.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.privaria.project.browser.ui.activities.base.BaseTabActivity;
import com.privaria.project.browser.utils.ApplicationUtils;

/**
 * 我的收藏: 书签与历史记录两个标签页, 选中的网址 (EXTRA_ID_URL) 返回给 MainActivity
 */
public class BookmarksHistoryActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packageName = getPackageName();
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("bookmarks")
				.setIndicator(getString(ApplicationUtils.getResId("string", "browser_BookmarksHistoryActivity_Bookmarks", packageName)))
				.setContent(new Intent(this, BookmarksListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("history")
				.setIndicator(getString(ApplicationUtils.getResId("string", "browser_BookmarksHistoryActivity_History", packageName)))
				.setContent(new Intent(this, HistoryListActivity.class)));
	}

	/** 标签页中长按一行: 打开, 在新窗口中打开 */
	void addOpenItems(ContextMenu menu, String url) {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_ID_URL", url);
		// Item id 11 opens the page in the current window and id 12 in a new one; both carry the
		// URL in their attached intent.
		menu.add(Menu.NONE, 11, Menu.NONE, ApplicationUtils.getResId("string", "browser_Main_MenuOpen", getPackageName())).setIntent(intent);
		menu.add(Menu.NONE, 12, Menu.NONE, ApplicationUtils.getResId("string", "browser_Main_MenuOpenNewTab", getPackageName())).setIntent(intent);
	}

	/** 标签页的长按菜单 (Activity 把子页面的菜单项交给这里) */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only id 12 counts as a new window; any other selected item opens in place.
		openUrl(item.getIntent().getStringExtra("EXTRA_ID_URL"), item.getItemId() == 12);
		return true;
	}

	/** 标签页中选中网址: 作为本页结果返回, newTab 时在新窗口中打开 */
	void openUrl(String url, boolean newTab) {
		Intent result = new Intent();
		result.putExtra("EXTRA_ID_URL", url);
		result.putExtra("EXTRA_ID_NEW_TAB", newTab);
		// RESULT_OK and the URL go back to the activity that started this one for a result, and
		// finish then closes both tabs.
		setResult(RESULT_OK, result);
		finish();
	}
}
