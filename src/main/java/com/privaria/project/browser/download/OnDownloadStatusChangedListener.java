package com.privaria.project.browser.download;

/**
 * DownloadManager 的状态回调: 状态取 DownloadService 的常量, 错误码取其 ERROR_NET_* 常量
 */
public interface OnDownloadStatusChangedListener {

	void onDownloadStatusChanged(int status);

	void onErrorHappened(int errorCode);
}
