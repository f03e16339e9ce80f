/*
 * Subclass of SimpleCursorAdapter with no behaviour of its own: each cursor column in from is
 * bound to the view id at the same index in to.
 */
package com.privaria.project.browser.gamelist.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * 地址栏的网址联想列表 (URL_SUGGESTION_TITLE, URL_SUGGESTION_URL)
 */
public class UrlSuggestionAdapter extends SimpleCursorAdapter {

	public UrlSuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
}
