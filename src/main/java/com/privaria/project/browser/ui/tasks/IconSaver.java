/*
 * Runnable that, when run, stores a page favicon through SiteProvider for both the loaded URL and
 * the originally requested URL.
 */
package com.privaria.project.browser.ui.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.privaria.project.browser_speed.providers.SiteProvider;

/**
 * 保存网页 (网址与原网址) 的图标
 */
public class IconSaver implements Runnable {

	private Context context;
	private String url;
	private String originalUrl;
	private Bitmap favicon;

	public IconSaver(Context context, String url, String originalUrl, Bitmap favicon) {
		this.context = context;
		this.url = url;
		this.originalUrl = originalUrl;
		this.favicon = favicon;
	}

	@Override
	public void run() {
		// The provider work runs on whichever thread executes this runnable, which lets callers
		// keep it off the UI thread.
		SiteProvider.updateFavicon(context.getContentResolver(), url, originalUrl, favicon);
	}
}
