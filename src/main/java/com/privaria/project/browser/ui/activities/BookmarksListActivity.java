/*
 * Bookmarks tab: lists bookmark rows from SiteProvider with the title and url columns bound to the
 * row views, and forwards clicks and long presses to the parent BookmarksHistoryActivity. The
 * casts to that parent mean this activity only works when it is hosted by that tab activity.
 */
package com.privaria.project.browser.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import com.privaria.project.browser.adapters.BookmarkCursorAdapter;
import com.privaria.project.browser.ui.activities.base.BaseListActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser_speed.providers.SiteProvider;

/**
 * 书签标签页
 */
public class BookmarksListActivity extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packageName = getPackageName();
		setListAdapter(new BookmarkCursorAdapter(this,
				ApplicationUtils.getResId("layout", "browser_bookmark_row", packageName),
				SiteProvider.getBookmarks(getContentResolver()),
				new String[] { "title", "url" },
				new int[] { ApplicationUtils.getResId("id", "browser_BookmarkRow_Title", packageName),
						ApplicationUtils.getResId("id", "browser_BookmarkRow_Url", packageName) },
				(int) (32 * getResources().getDisplayMetrics().density)));
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item at the pressed position is a cursor on that row, so the url column read here
		// belongs to the bookmark that was long-pressed.
		Cursor c = (Cursor) getListAdapter().getItem(((AdapterContextMenuInfo) menuInfo).position);
		((BookmarksHistoryActivity) getParent()).addOpenItems(menu, c.getString(c.getColumnIndex("url")));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A plain click always opens the page in the current window.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		((BookmarksHistoryActivity) getParent()).openUrl(c.getString(c.getColumnIndex("url")), false);
	}
}
