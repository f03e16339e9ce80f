/*
 * Gallery that turns each fling into a single D-pad key press, so a swipe moves one item rather
 * than scrolling freely. A rightward swipe acts as LEFT and a leftward swipe acts as RIGHT. A
 * fling with equal start and end X returns false and is left unhandled.
 */
package com.privaria.project.browser.games;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryExt extends Gallery {

	public GalleryExt(Context context) {
		super(context);
	}

	public GalleryExt(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
		if (e2.getX() > e1.getX()) {
			return true;
		}
		return false;
	}

	private boolean isSwipeLeft(MotionEvent e1, MotionEvent e2) {
		if (e2.getX() < e1.getX()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;

		if (isSwipeRight(e1, e2)) {
			Log.e("shen", "KEYCODE_DPAD_LEFT");
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else if (isSwipeLeft(e1, e2)) {
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			Log.e("shen", "KEYCODE_DPAD_RIGHT");
		} else {
			Log.e("shen", "no dispatch");
			result = false;
		}

		return result;
	}

}
