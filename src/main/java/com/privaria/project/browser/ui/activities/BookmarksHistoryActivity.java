package com.privaria.project.browser.ui.activities;

import android.content.Intent;
import android.os.Bundle;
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

	/** 标签页中选中网址: 作为本页结果返回 */
	void openUrl(String url) {
		Intent result = new Intent();
		result.putExtra("EXTRA_ID_URL", url);
		result.putExtra("EXTRA_ID_NEW_TAB", false);
		setResult(RESULT_OK, result);
		finish();
	}
}
