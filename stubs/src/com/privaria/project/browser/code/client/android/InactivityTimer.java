/*
 * Stand-in for the barcode scanner client's inactivity timer (outside code): finishes the scan
 * screen after five idle minutes. a() restarts the count, b() stops it.
 */
package com.privaria.project.browser.code.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
		a();
	}

	public void a() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void b() {
		handler.removeCallbacks(finisher);
	}
}
