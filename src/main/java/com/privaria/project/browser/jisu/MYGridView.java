/*
 * A GridView that lays itself out at the full height of its content instead of scrolling, by
 * measuring with a very large AT_MOST height. When it is built from XML, it also logs the counts
 * from each scroll callback to standard error.
 */
package com.privaria.project.browser.jisu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class MYGridView extends GridView implements AbsListView.OnScrollListener {

	public MYGridView(Context context) {
		super(context);
	}

	public MYGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor, the one used when inflating from XML, registers the scroll
		// logger.
		setOnScrollListener(this);
	}

	public MYGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		System.err.println(new StringBuilder().append(visibleItemCount)
				.append("||").append(firstVisibleItem).append("||")
				.append(totalItemCount).toString());
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two gives 536870911, which fits in the size bits of a MeasureSpec
		// beside its two mode bits. With AT_MOST, the grid reports the height of every row, so it
		// can sit inside another scrolling parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
