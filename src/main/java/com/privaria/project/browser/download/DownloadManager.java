/*
 * Runs one resumable HTTP download on its own thread, writing into a file named after the URL's
 * last path segment. startDownload starts a thread bound to the current generation number; pause,
 * cancel and any newer start bump the generation, and the thread rechecks it under this object's
 * lock before touching the file, the counters or the listener, so a stale thread exits without
 * effect. Progress, completion and errors go to one OnDownloadStatusChangedListener, and the
 * status and size fields are guarded by the same lock.
 */
package com.privaria.project.browser.download;

import android.content.Context;
import android.os.Environment;

import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 一个下载任务: 在后台线程中把 url 下载到外部存储的 17VEEBrowser/download/ 下, 以 Range 续传.
 * 状态与错误码取 DownloadService 的常量, 每次变化通知监听者.
 */
public class DownloadManager {

	// DownloadService 的状态常量
	private static final int COMPLETED = DownloadService.DOWNLOAD_COMPLETED;
	private static final int CANCELED = DownloadService.DOWNLOAD_CANCELED;
	private static final int DOWNLOADING = DownloadService.DOWNLOAD_ING;
	private static final int ERROR = DownloadService.DOWNLOAD_ERROR;
	private static final int PAUSED = DownloadService.DOWNLOAD_PAUSED;
	private static final int UNDOWNLOAD = DownloadService.UNDOWNLOAD;
	// DownloadService 的错误码
	private static final int ERROR_TIME_OUT = DownloadService.ERROR_NET_SOCKET_TIME_OUT;
	private static final int ERROR_FILE_NOT_FOUND = DownloadService.ERROR_NET_FILE_NOT_FOUND;
	private static final int ERROR_UNKNOWN_HOST = DownloadService.ERROR_NET_UNKNOWN_HOST;
	private static final int ERROR_NORMAL = DownloadService.ERROR_NET_NORMAL_EXCEPTION;

	private static final int TIMEOUT = 15000;

	private final int trackId;
	private final URL url;
	private final Context context;
	private final File localFile;
	private OnDownloadStatusChangedListener listener;

	private int status = UNDOWNLOAD;
	private long downloadedSize;
	/**
	 * -1 means the total size is unknown; getDownloadProgress then reports 0.
	 */
	private long fileSize = -1;
	// 每次开始下载加一, 旧线程见到不同的值即退出
	private int generation;
	/**
	 * The live connection of the current thread, kept so stop can disconnect it from another
	 * thread and unblock a pending read.
	 */
	private HttpURLConnection connection;

	public DownloadManager(int trackId, URL url, Context context) {
		this.trackId = trackId;
		this.url = url;
		this.context = context;
		String name = new File(url.getPath()).getName();
		// An empty URL path, as in a bare host address, gives an empty name, so the trackId
		// becomes the file name.
		if (name.length() == 0) {
			name = String.valueOf(trackId);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "17VEEBrowser/download");
		// The result of mkdirs is not checked; if the directory is missing, opening the file later
		// throws and the thread ends in the generic error.
		dir.mkdirs();
		localFile = new File(dir, name);
		// 只有本行已下载过部分 (暂停或未完成) 才从文件续传, 新的下载从头开始
		GameObject row = new GameDB(context).queryById(trackId);
		// Here downloadedSize only acts as a flag: download recomputes the real offset from the
		// file length at each start.
		downloadedSize = row != null && row.getDownloadedsize() > 0 ? localFile.length() : 0;
	}

	public void setOnDownloadStatusChangedListener(OnDownloadStatusChangedListener listener) {
		this.listener = listener;
	}

	/** 开始下载, 本任务已下载的部分接着下载 */
	public synchronized void startDownload() {
		// A start while running is ignored, so at most one thread writes the file at a time.
		if (status == DOWNLOADING) {
			return;
		}
		status = DOWNLOADING;
		// The thread captures this generation; any later stop or start makes it stale.
		final int gen = ++generation;
		new Thread("download-" + trackId) {
			@Override
			public void run() {
				download(gen);
			}
		}.start();
	}

	/** 重新开始一个暂停或出错的下载 */
	public void reDownload() {
		startDownload();
	}

	public void resumeDownloading() {
		synchronized (this) {
			// Only a paused or failed task resumes; a completed or canceled one stays as it is.
			if (status != PAUSED && status != ERROR) {
				return;
			}
		}
		startDownload();
	}

	public void pauseDownloading() {
		synchronized (this) {
			if (status != DOWNLOADING) {
				return;
			}
			status = PAUSED;
			// Bumping the generation inside the lock means the running thread cannot send another
			// DOWNLOADING notice after this point.
			stop();
		}
		notifyStatus(PAUSED);
	}

	/** 取消下载并删除已下载的部分 */
	public void cancelDownloading() {
		synchronized (this) {
			status = CANCELED;
			stop();
			// The writer checks the generation under the same lock before every write, so once
			// this runs it adds no more bytes to the deleted file.
			localFile.delete();
			downloadedSize = 0;
		}
		notifyStatus(CANCELED);
	}

	private void stop() {
		// Disconnecting makes a blocked read or getResponseCode throw; the thread then reaches
		// fail, which drops the error because its generation no longer matches.
		generation++;
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void download(int gen) {
		HttpURLConnection conn = null;
		try {
			// The resume offset is the bytes actually on disk: a 300000-byte partial file sends
			// Range: bytes=300000-.
			long start = downloadedSize > 0 ? localFile.length() : 0;
			conn = ConnectionFactory.openConnection(url, context, TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			synchronized (this) {
				if (gen != generation) {
					conn.disconnect();
					return;
				}
				connection = conn;
			}
			int code = conn.getResponseCode();
			// A 200 means the server ignored the Range header and sends the whole file, so writing
			// restarts at zero and the file is overwritten, not appended.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// Any other code, e.g. 416 from a server rejecting the range, ends as an error;
				// only 404 maps to the file-not-found code.
				fail(gen, code == HttpURLConnection.HTTP_NOT_FOUND ? ERROR_FILE_NOT_FOUND : ERROR_NORMAL);
				return;
			}
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = null;
			try {
				synchronized (this) {
					if (gen != generation) {
						return;
					}
					// 文件只在本次下载仍有效时打开, 已取消的下载不会再建出文件
					out = new FileOutputStream(localFile, start > 0);
					downloadedSize = start;
					// The total is the offset plus the remaining length: resuming at 300000 with a
					// Content-Length of 700000 gives 1000000.
					fileSize = length < 0 ? -1 : start + length;
				}
				notifyStatus(gen, DOWNLOADING);
				byte[] buf = new byte[4096];
				int n;
				int percent = getDownloadProgress();
				while ((n = in.read(buf)) > 0) {
					synchronized (this) {
						if (gen != generation) {
							return;
						}
						out.write(buf, 0, n);
						downloadedSize += n;
					}
					// A notice goes out only when the whole percentage changes, about 100 for a
					// full file, and not at the final byte, where COMPLETED follows instead.
					if (getDownloadProgress() != percent && downloadedSize != fileSize) {
						percent = getDownloadProgress();
						notifyStatus(gen, DOWNLOADING);
					}
				}
				synchronized (this) {
					if (gen != generation) {
						return;
					}
					// With an unknown length, whatever arrived before end of stream counts as the
					// whole file.
					if (fileSize < 0) {
						fileSize = downloadedSize;
					}
					// A short body, e.g. 900000 of 1000000 bytes, becomes an IOException; the
					// catch below reports an error and the partial file stays for a later resume.
					if (downloadedSize < fileSize) {
						throw new java.io.IOException("connection closed at " + downloadedSize + " of " + fileSize);
					}
					status = COMPLETED;
				}
				notifyStatus(COMPLETED);
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Timeouts and unknown hosts get their own codes and every other exception gets the
			// generic one; fail ignores all of them once the thread is stale.
			fail(gen, e instanceof SocketTimeoutException ? ERROR_TIME_OUT
					: e instanceof UnknownHostException ? ERROR_UNKNOWN_HOST : ERROR_NORMAL);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void fail(int gen, int errorCode) {
		synchronized (this) {
			if (gen != generation) {
				return;
			}
			status = ERROR;
		}
		// The listener runs outside the lock, so a callback can call back into this object without
		// blocking on it.
		if (listener != null) {
			listener.onErrorHappened(errorCode);
		}
	}

	/** 只在本线程仍是当前下载时通知, 与暂停、取消的通知不交错 */
	private synchronized void notifyStatus(int gen, int newStatus) {
		if (gen == generation) {
			notifyStatus(newStatus);
		}
	}

	private void notifyStatus(int newStatus) {
		if (listener != null) {
			listener.onDownloadStatusChanged(newStatus);
		}
	}

	public synchronized int getStatus() {
		return status;
	}

	/** 百分比, 大小未知时为0 */
	public synchronized int getDownloadProgress() {
		// Integer percent, e.g. 250000 of 1000000 gives 25; the long arithmetic keeps
		// downloadedSize * 100 from overflowing.
		return fileSize > 0 ? (int) (downloadedSize * 100 / fileSize) : 0;
	}

	public synchronized int getDownloadedSize() {
		return (int) downloadedSize;
	}

	public synchronized int getTrackSize() {
		return (int) fileSize;
	}

	public synchronized long getGameFileSize() {
		return fileSize;
	}

	public String getLocalPath() {
		return localFile.getAbsolutePath();
	}
}
