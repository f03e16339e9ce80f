package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privaria.project.browser.events.ServiceEventListener;
import com.privaria.project.browser.events.ServiceEventManager;
import com.privaria.project.browser.ui.activities.ActivityCallback;
import com.privaria.project.browser.ui.tasks.BarsHideTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarsHideTimerTest {

	private final List<String> calls = new ArrayList<String>();

	private void runOnThread(Runnable runnable) throws InterruptedException {
		Thread thread = new Thread(runnable);
		thread.start();
		thread.join();
	}

	@Test
	public void timerCallsBackOnTheUiThreadUnlessCancelled() throws Exception {
		ActivityCallback callback = new ActivityCallback() {
			public void onDataReady() {
				calls.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "ui" : "other");
			}
		};
		runOnThread(new BarsHideTimer(callback, 30));
		assertEquals(0, calls.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ui]", calls.toString());

		BarsHideTimer early = new BarsHideTimer(callback, 30);
		early.cancel();
		runOnThread(early);
		// cancelled after its time was up but before the UI thread ran it
		BarsHideTimer late = new BarsHideTimer(callback, 30);
		runOnThread(late);
		late.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ui]", calls.toString());
	}

	@Test
	public void serviceEventsReachRegisteredListenersOnTheUiThread() throws Exception {
		ServiceEventListener listener = new ServiceEventListener() {
			public void onServiceEvent(String eventName, Object data) {
				boolean ui = Thread.currentThread() == Looper.getMainLooper().getThread();
				calls.add(eventName + ":" + data + (ui ? "@ui" : "@other"));
			}
		};
		ServiceEventManager.getInstance().register(listener);
		ServiceEventManager.getInstance().register(listener);
		runOnThread(new Runnable() {
			public void run() {
				ServiceEventManager.getInstance().trigger("EVT_TEST", "a.apk");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		ServiceEventManager.getInstance().unregister(listener);
		ServiceEventManager.getInstance().trigger("EVT_TEST", "b.apk");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[EVT_TEST:a.apk@ui]", calls.toString());
	}
}
