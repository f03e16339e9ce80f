/*
 * Stand-in for the barcode scanner client's viewfinder (outside code): a frame over the camera
 * preview; drawViewfinder() redraws it.
 */
package com.privaria.project.browser.code.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		canvas.drawRect(left, top, left + size, top + size, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
