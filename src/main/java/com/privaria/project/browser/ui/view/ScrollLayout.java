/*
 * Horizontal pager. Each child is measured with the parent's specs and laid out one full width
 * apart, and a drag moves the scroll position directly. On release, a Scroller animates to the
 * next, previous or same page depending on a 60 px threshold. MainActivity is notified whenever
 * the page actually changes.
 */
package com.privaria.project.browser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.privaria.project.browser.ui.activities.MainActivity;

/**
 * 首页的横向分页布局：各页并排，滑动或 snapToPage 切换，切换后通知 MainActivity.setMainPageIndex
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Raw pixels, not density-scaled. A release more than 60 px from the touch-down point changes
	 * the page, and interception begins after 30 px of horizontal movement.
	 */
	private static final int SNAP_DISTANCE = 60;

	private final Scroller scroller;
	private int currentPage = 0;
	private float downX;
	/**
	 * Scroll offset at touch-down, so a drag moves relative to where it started.
	 */
	private int downScrollX;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Children get the same specs as this layout, so each child is as wide as the whole
			// view.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans from i*width to (i+1)*width. For example, with width 480, child 2
			// spans 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Every layout pass jumps straight to the current page, with no animation.
		scrollTo(currentPage * width, 0);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** 切换到第 page 页，超出范围时取最近的一页 */
	public void snapToPage(int page) {
		// Clamps the page to a valid index. With 3 children, 5 becomes 2 and -1 becomes 0. With no
		// children, min gives -1 and max then gives 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int delta = page * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so a 480 px move takes 480
		// ms. A delta of 0 starts a zero-length scroll.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The activity is notified only on an actual page change, and only when the context is a
		// MainActivity.
		if (page != currentPage) {
			currentPage = page;
			if (getContext() instanceof MainActivity) {
				((MainActivity) getContext()).setMainPageIndex(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Advances the animation frame by frame. postInvalidate keeps computeScroll being called
		// until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The start point is recorded here too, because once a gesture is intercepted,
		// onTouchEvent never receives its ACTION_DOWN.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downScrollX = getScrollX();
		}
		// Only a MOVE beyond half the snap distance is intercepted, which leaves taps and small
		// movements to the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > SNAP_DISTANCE / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downScrollX = getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger left (x decreasing) increases scrollX and reveals the next
				// page. No bound is applied while dragging.
				scrollTo(downScrollX + (int) (downX - ev.getX()), 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float dx = ev.getX() - downX;
				// A negative dx is a leftward swipe, which goes to the next page. For example, dx
				// -80 moves forward, while dx 40 snaps back to the current page. snapToPage clamps
				// at both ends.
				if (dx < -SNAP_DISTANCE) {
					snapToPage(currentPage + 1);
				} else if (dx > SNAP_DISTANCE) {
					snapToPage(currentPage - 1);
				} else {
					snapToPage(currentPage);
				}
				break;
		}
		return true;
	}
}
