/*
 * Runnable that sleeps for the given milliseconds on whatever thread runs it. It then posts
 * callback.onDataReady() to the main looper unless cancel() was called.
 */
package com.privaria.project.browser.ui.tasks;

import android.os.Handler;
import android.os.Looper;

import com.privaria.project.browser.ui.activities.ActivityCallback;

/**
 * 计时器：到时后在UI线程调用 callback.onDataReady()，cancel() 后不再调用
 */
public class BarsHideTimer implements Runnable {

	private final ActivityCallback callback;
	private final long millis;
	/**
	 * volatile so that a cancel() from the UI thread is seen by the sleeping thread.
	 */
	private volatile boolean canceled = false;

	public BarsHideTimer(ActivityCallback callback, long millis) {
		this.callback = callback;
		this.millis = millis;
	}

	public void cancel() {
		canceled = true;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Interruption ends the timer silently, without any callback.
			return;
		}
		if (!canceled) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread because cancel() can arrive after the post
					// but before the posted runnable runs.
					if (!canceled) {
						callback.onDataReady();
					}
				}
			});
		}
	}
}
