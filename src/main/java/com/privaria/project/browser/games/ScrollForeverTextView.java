/*
 * TextView that always reports itself focused, so behaviour that depends on focus, such as marquee
 * scrolling, stays active without real focus.
 */
package com.privaria.project.browser.games;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一只永远都会滚动的TextView
 */
public class ScrollForeverTextView extends TextView
{
	public ScrollForeverTextView(Context context)
	{
		super(context);
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs,
				defStyle);
	}

	@Override
	public boolean isFocused()
	{
		return true;
	}
}
