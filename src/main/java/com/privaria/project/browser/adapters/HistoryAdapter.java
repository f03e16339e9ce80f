/*
 * Groups a history cursor into DateSorter date buckets and shows each non-empty bucket as an
 * expandable group of HistoryItem rows. The constructor walks the cursor once to fill groupSizes.
 * resolveGroup turns a visible group position into a bucket index by skipping empty buckets, and
 * moveToChild adds the sizes of earlier buckets to reach a row. All child lookups move the one
 * shared cursor, so each read right after a move depends on that move.
 */
package com.privaria.project.browser.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.project.browser.gamelist.items.HistoryItem;
import com.privaria.project.browser.utils.ApplicationUtils;

/**
 * Expandable list adapter for the history list, grouped by date.
 * 
 */
public class HistoryAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;

	private DateSorter dateSorter;

	private CompoundButton.OnCheckedChangeListener checkedListener;

	/**
	 * Number of non-empty buckets found by computeGroups, reported as the group count.
	 */
	private int groupCount;

	/**
	 * Row count per DateSorter bucket, indexed by bucket rather than by visible group position.
	 */
	private int[] groupSizes;

	private Cursor cursor;

	private int idColumn;

	private int dateColumn;

	private Context context;

	private int thumbnailSize;

	/**
	 * Create a new history adapter.
	 * 
	 * @param context
	 *            the callee's context
	 * @param checkedListener
	 *            the checked listener to inject
	 * @param cursor
	 *            the cursor to use for transferring data
	 * @param dateColumn
	 *            the column in the dataset to get the date from
	 * @param thumbnailSize
	 *            the size of the favicon
	 */
	public HistoryAdapter(final Context context, final CompoundButton.OnCheckedChangeListener checkedListener,
			final Cursor cursor, final int dateColumn, final int thumbnailSize) {
		super();

		this.context = context;
		this.checkedListener = checkedListener;
		this.cursor = cursor;
		this.dateColumn = dateColumn;
		this.thumbnailSize = thumbnailSize;

		dateSorter = new DateSorter(this.context);
		idColumn = this.cursor.getColumnIndexOrThrow("_id");
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		computeGroups();
	}

	private void computeGroups() {
		int[] countagePerGroup = new int[DateSorter.DAY_COUNT];
		for (int i = 0; i < countagePerGroup.length; i++) {
			countagePerGroup[i] = 0;
		}

		groupCount = 0;
		int currentGroup = -1;
		// For an empty cursor groupCount stays 0 and every size stays 0.
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				long dateLong = readLong(dateColumn);
				int group = dateSorter.getIndex(dateLong);
				// A new group starts only when the bucket index rises, which assumes rows come
				// newest first; a row whose bucket index is lower is counted in the current group.
				if (group > currentGroup) {
					groupCount++;
					currentGroup = group;

					// Special case for final group. Add all remaining items
					// then finish.
					if (currentGroup == DateSorter.DAY_COUNT - 1) {
						// From the oldest bucket on, every remaining row belongs to it, e.g. 40
						// rows reaching it at position 30 gives 40 - 30 = 10.
						countagePerGroup[currentGroup] = cursor.getCount() - cursor.getPosition();
						break;
					}
				}
				countagePerGroup[currentGroup]++;
				cursor.moveToNext();
			}
		}
		groupSizes = countagePerGroup;
	}

	private long readLong(final int dateColumnNr) {
		return cursor.getLong(dateColumnNr);
	}

	private int resolveGroup(final int groupPosition) {
		// Positions outside 0 to DAY_COUNT - 1 throw an AssertionError.
		if ((groupPosition < 0) || (groupPosition >= DateSorter.DAY_COUNT)) {
			throw new AssertionError("group position out of range");
		}
		// Mapping is needed only when some buckets are empty; with sizes {3, 0, 5, ...}, position
		// 1 skips bucket 1 and resolves to bucket 2.
		if ((DateSorter.DAY_COUNT != groupCount) && (0 != groupCount)) {
			int group = -1;
			int i = groupPosition;
			while (i > -1) {
				group++;
				if (groupSizes[group] != 0) {
					i--;
				}
			}
			return group;
		} else {
			return groupPosition;
		}
	}

	private boolean moveToChild(final int groupPosition, final int childPosition) {
		boolean result = false;
		if (!cursor.isClosed()) {
			int group = resolveGroup(groupPosition);
			int newPos = childPosition;
			int i = 0;
			// Sums the sizes of earlier buckets, e.g. sizes {3, 0, 5, ...}, bucket 2, child 1
			// gives cursor position 3 + 0 + 1 = 4.
			while (i < group) {
				newPos += groupSizes[i++];
			}
			// False when the position is outside the cursor, in which case getChildId returns 0.
			result = cursor.moveToPosition(newPos);
		}
		return result;
	}

	private TextView newGroupView() {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (45 * this.context.getResources()
						.getDisplayMetrics().density));
		TextView result = new TextView(this.context);
		result.setLayoutParams(params);
		result.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		result.setPadding((int) (35 * this.context.getResources().getDisplayMetrics().density), 0,
				0, 0);
		return result;
	}

	private View newChildView() {
		return inflater.inflate(ApplicationUtils.getResId("layout", "browser_history_row", context.getPackageName()), null, false);
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		// The result of the move is not checked, so the fields come from whatever row the cursor
		// is on.
		moveToChild(groupPosition, childPosition);
		return new HistoryItem(cursor.getLong(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("url")), cursor
						.getInt(cursor.getColumnIndex("bookmark")) >= 1, cursor
						.getBlob(cursor.getColumnIndex("favicon")));
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return moveToChild(groupPosition, childPosition) ? readLong(idColumn) : 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, final View convertView, final ViewGroup parent) {

		// A new row is inflated on every call; convertView is not reused.
		View back = newChildView();
		TextView title = (TextView) back.findViewById(ApplicationUtils.getResId("id", "browser_HistoryRow_Title", context.getPackageName()));

		HistoryItem rec = (HistoryItem) getChild(groupPosition, childPosition);
		title.setText(rec.getTitle());

		TextView url = (TextView) back.findViewById(ApplicationUtils.getResId("id", "browser_HistoryRow_Url", context.getPackageName()));
		url.setText(rec.getUrl());

		CheckBox bm = (CheckBox) back.findViewById(ApplicationUtils.getResId("id", "browser_HistoryRow_BookmarkStar", context.getPackageName()));
		// The tag carries the history id for checkedListener to read.
		bm.setTag(rec.getId());
		// Detaching the listener first keeps setChecked from firing checkedListener while the
		// stored state is restored.
		bm.setOnCheckedChangeListener(null);
		bm.setChecked(rec.isBookmark());
		bm.setOnCheckedChangeListener(checkedListener);

		ImageView iv = (ImageView) back.findViewById(ApplicationUtils.getResId("id", "browser_HistoryRow_Thumbnail", context.getPackageName()));
		Bitmap favicon = rec.getFavicon();
		if (favicon != null) {
			BitmapDrawable img = new BitmapDrawable(favicon);
			// The favicon is redrawn scaled into a square of thumbnailSize pixels.
			Bitmap overlay = Bitmap.createBitmap(this.thumbnailSize, this.thumbnailSize,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(overlay);
			img.setBounds(0, 0, this.thumbnailSize, this.thumbnailSize);
			img.draw(canvas);
			iv.setImageBitmap(overlay);
		} else {
			iv.setImageResource(ApplicationUtils.getResId("drawable", "browser_fav_icn_unknown", context.getPackageName())); // no favicon
		}

		return back;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		return groupSizes[resolveGroup(groupPosition)];
	}

	@Override
	public Object getGroup(final int groupPosition) {
		Object result = null;
		final Resources res = context.getResources();
		// The label is chosen by bucket index, not visible position, so bucket 2 keeps its own
		// label even when earlier buckets are empty; indexes 4 and above all read as older.
		switch (resolveGroup(groupPosition)) {
			case 0:
				result = res.getString(ApplicationUtils.getResId("string", "browser_HistoryListActivity_Today", context.getPackageName()));
				break;
			case 1:
				result = res.getString(ApplicationUtils.getResId("string", "browser_HistoryListActivity_Yesterday", context.getPackageName()));
				break;
			case 2:
				result = res.getString(ApplicationUtils.getResId("string", "browser_HistoryListActivity_LastSevenDays", context.getPackageName()));
				break;
			case 3:
				result = res.getString(ApplicationUtils.getResId("string", "browser_HistoryListActivity_LastMonth", context.getPackageName()));
				break;
			default:
				result = res.getString(ApplicationUtils.getResId("string", "browser_HistoryListActivity_Older", context.getPackageName()));
				break;
		}
		return result;
	}

	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public long getGroupId(final int groupPosition) {
		// The id is the visible position, not the bucket index.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			final View convertView, final ViewGroup parent) {
		TextView result = newGroupView();
		result.setText(getGroup(groupPosition).toString());
		return result;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

}
