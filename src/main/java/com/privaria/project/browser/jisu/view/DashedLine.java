/*
 * Draws one grey dashed stroke across the view's full width at half its height, with dashes and
 * gaps of 4 pixels each.
 */
package com.privaria.project.browser.jisu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分类标题旁的水平虚线
 */
public class DashedLine extends View {

	private final Paint paint = new Paint();

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Worked out again on each draw, so the line stays centred after a resize.
		float y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}
}
