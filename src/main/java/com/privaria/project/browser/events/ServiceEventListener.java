package com.privaria.project.browser.events;

/**
 * 接收 ServiceEventManager 分发的事件（例如 EVT_DOWNLOAD_ON_FINISHED）
 */
public interface ServiceEventListener {

	public void onServiceEvent(String eventName, Object data);
}
