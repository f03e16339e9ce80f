/*
 * Renders an activity's whole window decor view into a new ARGB_8888 bitmap.
 */
package com.privaria.project.browser.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截取窗口内容
 */
public final class ScreenCapture {

	private ScreenCapture() {
	}

	public static Bitmap capture(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Each side is at least 1 px because createBitmap rejects zero sizes. For example, a view
		// with no layout yet (0x0) yields a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
