/*
 * Lists the download entries held by the BrowserManager singleton and lets a caller remove one by
 * position, refreshing the list afterwards.
 */
package com.privaria.project.browser.ui.activities;

import android.os.Bundle;

import com.privaria.project.browser.adapters.DownloadsAdapter;
import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.ui.activities.base.BaseListActivity;

/**
 * 浏览器下载列表：BrowserManager 中的下载项
 */
public class DownloadsListActivity extends BaseListActivity {

	private DownloadsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new DownloadsAdapter(this, BrowserManager.getInstance().getDownloads());
		setListAdapter(adapter);
	}

	/**
	 * The manager removes the entry first, and then the adapter is notified so that the list
	 * redraws from the updated data.
	 */
	public void removeDownload(int position) {
		BrowserManager.getInstance().removeDownload(position);
		adapter.notifyDataSetChanged();
	}
}
