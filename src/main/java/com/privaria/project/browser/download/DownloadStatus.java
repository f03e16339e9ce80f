/*
 * Mutable holder pairing a download's progress percent, status code and total file size, read
 * through public fields or written through setters.
 */
package com.privaria.project.browser.download;

/**
 * 下载状态: 进度, 状态 (DownloadService 的常量) 与文件大小, 以及所在行的位置
 */
public class DownloadStatus {

	public int progress;
	public int status;
	public long fileSize;
	private Integer positionId;

	public DownloadStatus() {
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getPositionId() {
		return positionId;
	}
}
