/*
 * LinearLayout that creates one child view per adapter item, without recycling. It rebuilds all
 * children from scratch on every setAdapter or refresh.
 */
package com.privaria.project.browser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 显示适配器各项视图的布局，refresh() 按适配器重建
 */
public class AdapterLayout extends LinearLayout {

	private Adapter adapter;

	public AdapterLayout(Context context) {
		super(context);
	}

	public AdapterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		refresh();
	}

	/**
	 * Discards all children and asks the adapter for new views with a null convertView. A null
	 * adapter leaves the layout empty. Data changes are not observed, so refresh must be called
	 * after the adapter's data changes.
	 */
	public void refresh() {
		removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				addView(adapter.getView(i, null, this));
			}
		}
	}
}
