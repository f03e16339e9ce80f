/*
 * Singleton factory that builds a new 300 ms animation on each call. The translations are measured
 * in fractions of the view's own size and show or hide the top and bottom bars or move tabs in and
 * out. It also offers a scale-and-fade-in and a fade-out for tab selection.
 */
package com.privaria.project.browser.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 工具栏、标签切换所用的动画
 */
public final class AnimationProvider {

	/**
	 * Milliseconds, shared by every animation built here.
	 */
	private static final long DURATION = 300;

	private static final AnimationProvider INSTANCE = new AnimationProvider();

	private AnimationProvider() {
	}

	public static AnimationProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Values are fractions of the view's own width or height. For example, fromY -1 starts one
	 * full height above the view's resting position.
	 */
	private static Animation slide(float fromX, float toX, float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}

	public Animation getTopBarShowAnimation() {
		// Slides from one height above down into place; the hide animation reverses this.
		return slide(0, 0, -1, 0);
	}

	public Animation getTopBarHideAnimation() {
		return slide(0, 0, 0, -1);
	}

	public Animation getBottomBarShowAnimation() {
		// The bottom bar enters from one height below and leaves the same way.
		return slide(0, 0, 1, 0);
	}

	public Animation getBottomBarHideAnimation() {
		return slide(0, 0, 0, 1);
	}

	public Animation getNextTabInAnimation() {
		// The next tab enters from the right while the current tab leaves to the left. The
		// previous-tab pair mirrors this.
		return slide(1, 0, 0, 0);
	}

	public Animation getNextTabOutAnimation() {
		return slide(0, -1, 0, 0);
	}

	public Animation getPreviousTabInAnimation() {
		return slide(-1, 0, 0, 0);
	}

	public Animation getPreviousTabOutAnimation() {
		return slide(0, 1, 0, 0);
	}

	/** 从窗口列表选中窗口时：放大淡入 */
	public Animation getTabInAnimation() {
		AnimationSet set = new AnimationSet(true);
		// Scales from half size about the view's center, so a 400 px view grows from 200 px. true
		// makes both child animations share the set's interpolator.
		set.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(DURATION);
		return set;
	}

	public Animation getTabOutAnimation() {
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
