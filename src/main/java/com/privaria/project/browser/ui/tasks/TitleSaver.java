/*
 * Runnable that, when run, records a visited page's title for its URL and original URL through
 * SiteProvider.updateHistory.
 */
package com.privaria.project.browser.ui.tasks;

import android.content.Context;

import com.privaria.project.browser_speed.providers.SiteProvider;

/**
 * 在历史记录中记下访问的网页及其标题
 */
public class TitleSaver implements Runnable {

	private Context context;
	private String title;
	private String url;
	private String originalUrl;

	public TitleSaver(Context context, String title, String url, String originalUrl) {
		this.context = context;
		this.title = title;
		this.url = url;
		this.originalUrl = originalUrl;
	}

	@Override
	public void run() {
		// The provider write happens on the executing thread, not necessarily the UI thread.
		SiteProvider.updateHistory(context.getContentResolver(), title, url, originalUrl);
	}
}
