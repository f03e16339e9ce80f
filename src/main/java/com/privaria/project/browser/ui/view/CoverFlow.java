/*
 * Thin subclass of GalleryExt that only forwards both constructors, so all behavior comes from
 * GalleryExt.
 */
package com.privaria.project.browser.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.privaria.project.browser.games.GalleryExt;

/**
 * 窗口列表的画廊（一次滑动移动一项）
 */
public class CoverFlow extends GalleryExt {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
