/*
 * Wraps one DownloadManager download, started as soon as the object is built, and reports its end
 * once through ServiceEventManager as EVT_DOWNLOAD_ON_FINISHED, with this object as the event
 * data. Completion leaves error null; a failure, or an exception while setting up the URL or the
 * manager, stores a message. Pause, resume and abort reach the manager only while the download is
 * unfinished.
 */
package com.privaria.project.browser.gamelist.items;

import android.content.Context;

import com.privaria.project.browser.download.DownloadManager;
import com.privaria.project.browser.download.DownloadService;
import com.privaria.project.browser.download.OnDownloadStatusChangedListener;
import com.privaria.project.browser.events.ServiceEventManager;

import java.net.URL;

/**
 * 浏览器下载项：一个 DownloadManager 下载任务，结束时通过 ServiceEventManager 发出 EVT_DOWNLOAD_ON_FINISHED
 */
public class BrowserTab implements OnDownloadStatusChangedListener {

	public static final String EVT_DOWNLOAD_ON_FINISHED = "EVT_DOWNLOAD_ON_FINISHED";

	// DownloadService 的状态常量 DOWNLOAD_COMPLETED 与错误码 ERROR_NET_*
	private static final int COMPLETED = DownloadService.DOWNLOAD_COMPLETED;
	/**
	 * Indexed by error code; codes outside 1 to 4 fall back to the first entry.
	 */
	private static final String[] ERRORS = {"下载出错", "连接超时", "文件不存在", "未知的主机", "下载出错"};

	private final String url;
	private final String fileName;
	private DownloadManager manager;
	private volatile boolean finished = false;
	private boolean paused = false;
	private volatile String error = null;

	public BrowserTab(Context context, int id, String url) {
		this.url = url;
		// Everything after the last slash, so a URL ending in a slash gives an empty name.
		this.fileName = url.substring(url.lastIndexOf('/') + 1);
		try {
			manager = new DownloadManager(id, new URL(url), context);
			manager.setOnDownloadStatusChangedListener(this);
			manager.startDownload();
		} catch (Exception e) {
			// A setup failure such as a malformed URL finishes at once with the exception text; in
			// that case manager stays null.
			finish(e.toString());
		}
	}

	@Override
	public void onDownloadStatusChanged(int status) {
		if (status == COMPLETED) {
			finish(null);
		}
	}

	@Override
	public void onErrorHappened(int errorCode) {
		finish(ERRORS[errorCode > 0 && errorCode < ERRORS.length ? errorCode : 0]);
	}

	private void finish(String errorMessage) {
		// The flag keeps a second call, e.g. an error arriving after completion, from sending
		// another event.
		if (!finished) {
			finished = true;
			error = errorMessage;
			ServiceEventManager.getInstance().trigger(EVT_DOWNLOAD_ON_FINISHED, this);
		}
	}

	public void pause() {
		if (manager != null && !finished) {
			manager.pauseDownloading();
		}
		paused = true;
	}

	public void resume() {
		if (manager != null && !finished) {
			manager.resumeDownloading();
		}
		paused = false;
	}

	public void abortDownload() {
		if (manager != null && !finished) {
			manager.cancelDownloading();
		}
		// Set even though no event is sent, so an aborted tab never triggers
		// EVT_DOWNLOAD_ON_FINISHED afterwards.
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isPaused() {
		return paused;
	}

	/** 百分比 */
	public int getProgress() {
		return manager == null ? 0 : manager.getDownloadProgress();
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return manager == null ? null : manager.getLocalPath();
	}

	public String getError() {
		return error;
	}

	public String getErrorMessage() {
		return error;
	}
}
