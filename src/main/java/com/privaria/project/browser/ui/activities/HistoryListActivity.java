/*
 * Expandable history list. A SiteProvider history cursor feeds a HistoryAdapter grouped by the
 * "date" column. Each row's star checkbox toggles the bookmark flag through SiteProvider and then
 * requeries the cursor. Long-press and tap on a page row are handed to the parent
 * BookmarksHistoryActivity, which must host this activity.
 */
package com.privaria.project.browser.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;

import com.privaria.project.browser.adapters.HistoryAdapter;
import com.privaria.project.browser.gamelist.items.HistoryItem;
import com.privaria.project.browser.ui.activities.base.BaseExpandableListActivity;
import com.privaria.project.browser_speed.providers.SiteProvider;

/**
 * 历史记录标签页: 按日期分组, 星标切换书签
 */
public class HistoryListActivity extends BaseExpandableListActivity {

	/**
	 * Kept as a field so that the checkbox listener can requery it after changing a row's bookmark
	 * flag.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cursor = SiteProvider.getHistory(getContentResolver());
		// The adapter receives the date column index for grouping and a size of 32 dp converted to
		// pixels, e.g. 64 px at density 2.0.
		setListAdapter(new HistoryAdapter(this, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox tag must hold the row id as a Long. The requery reloads the cursor
				// so the star shows the stored value.
				SiteProvider.setAsBookmark(getContentResolver(), (Long) buttonView.getTag(), isChecked);
				cursor.requery();
			}
		}, cursor, cursor.getColumnIndex("date"), (int) (32 * getResources().getDisplayMetrics().density)));
		registerForContextMenu(getExpandableListView());
	}

	/** 长按网页一行 (日期一行没有菜单) */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		long position = ((ExpandableListContextMenuInfo) menuInfo).packedPosition;
		if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// The packed position is decoded into group and child indices to fetch the
			// HistoryItem. The menu entries themselves are added by the parent activity from the
			// item's URL.
			HistoryItem item = (HistoryItem) getExpandableListAdapter().getChild(ExpandableListView.getPackedPositionGroup(position),
					ExpandableListView.getPackedPositionChild(position));
			((BookmarksHistoryActivity) getParent()).addOpenItems(menu, item.getUrl());
		}
	}

	/**
	 * A tap opens the page's URL through the parent activity with false as the second argument.
	 * Returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		HistoryItem item = (HistoryItem) getExpandableListAdapter().getChild(groupPosition, childPosition);
		((BookmarksHistoryActivity) getParent()).openUrl(item.getUrl(), false);
		return true;
	}
}
