/*
 * Clickable RelativeLayout with an ImageView and a centered white TextView layered over it. The
 * icon comes from the src attribute in XML or from setIconResource. The label's text, size and
 * layout params are set through the public setters.
 */
package com.privaria.project.browser.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 带文字标签的图片按钮（窗口数）：图标取自布局的 android:src
 */
public class MyImageButton extends RelativeLayout {

	private final ImageView icon;
	private final TextView label;

	public MyImageButton(Context context) {
		this(context, null);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		icon = new ImageView(context);
		// The icon is added first so that the label, added second, draws on top of it.
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(label, params);
		if (attrs != null) {
			// Reads src from the Android namespace. A result of 0 means the attribute is absent or
			// not a resource reference, and then no icon is set.
			int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
			if (src != 0) {
				setIconResource(src);
			}
		}
	}

	public void setIconResource(int resId) {
		icon.setImageResource(resId);
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void setLabelSize(int size) {
		// The size is in scaled pixels, so it follows the user's font scale.
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Replaces the centered params set in the constructor, so callers must include any positioning
	 * rule they still need.
	 */
	public void setLabelLayoutParams(LayoutParams params) {
		label.setLayoutParams(params);
	}
}
