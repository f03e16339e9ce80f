/*
 * Replaces the gallery's velocity-based fling with a single D-pad key press, so a swipe steps the
 * selection as an arrow key would instead of scrolling freely.
 */
package com.privaria.project.easygame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryExt extends Gallery {
	public GalleryExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	private boolean isMovingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() < e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean dispatchKeyEvent = true;
		if (isMovingRight(e1, e2)) {
			Log.e("GalleryExt", "KEYCODE_DPAD_LEFT");
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else if (isMovingLeft(e1, e2)) {
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			Log.e("GalleryExt", "KEYCODE_DPAD_RIGHT");
		} else {
			Log.e("GalleryExt", "no dispatch");
			dispatchKeyEvent = false;
		}

		return dispatchKeyEvent;
	}
}
