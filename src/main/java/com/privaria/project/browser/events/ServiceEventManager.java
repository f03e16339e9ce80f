/*
 * Process-wide event bus: listeners register on the single instance, and trigger posts each event
 * to the main thread for every listener registered at that moment.
 */
package com.privaria.project.browser.events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发：监听者注册后，在UI线程收到 trigger 发出的事件
 */
public final class ServiceEventManager {

	private static final ServiceEventManager INSTANCE = new ServiceEventManager();

	private final List<ServiceEventListener> listeners = new ArrayList<ServiceEventListener>();

	private ServiceEventManager() {
	}

	public static ServiceEventManager getInstance() {
		return INSTANCE;
	}

	public synchronized void register(ServiceEventListener listener) {
		// Nulls and duplicates are skipped, so a listener registered twice still gets each event
		// once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregister(ServiceEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 通知所有监听者，在UI线程执行
	 */
	public void trigger(final String eventName, final Object data) {
		final List<ServiceEventListener> targets;
		synchronized (this) {
			// Copying under the lock lets listeners register or unregister during delivery; one
			// removed after trigger still gets that event.
			targets = new ArrayList<ServiceEventListener>(listeners);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ServiceEventListener listener : targets) {
					listener.onServiceEvent(eventName, data);
				}
			}
		});
	}
}
