/*
 * Immutable entry with an id, a title, a URL, a bookmark flag and an optional favicon decoded once
 * in the constructor.
 */
package com.privaria.project.browser.gamelist.items;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 历史记录中的一条
 */
public class HistoryItem {

	private long id;
	private String title;
	private String url;
	private boolean isBookmark;
	private Bitmap favicon;

	public HistoryItem(long id, String title, String url, boolean isBookmark, byte[] faviconData) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.isBookmark = isBookmark;
		// Null data leaves favicon null; bytes that cannot be decoded as an image also give null
		// from BitmapFactory.
		if (faviconData != null) {
			this.favicon = BitmapFactory.decodeByteArray(faviconData, 0, faviconData.length);
		}
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isBookmark() {
		return isBookmark;
	}

	public Bitmap getFavicon() {
		return favicon;
	}
}
