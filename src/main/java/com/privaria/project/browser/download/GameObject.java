/*
 * Plain holder for one download row: task id, a second game id, name, source URL, local path,
 * total and downloaded sizes, status and time. GameDB.insert copies each field into its column,
 * and DownloadManager only checks whether getDownloadedsize is above zero to decide whether to
 * resume from the partial file.
 */
package com.privaria.project.browser.download;

/**
 * 下载表 download 的一行 (GameDbHelper): id 即 gameid 列
 */
public class GameObject {

	private int id;
	private int easyGameId;
	private String name;
	private String url;
	private int size;
	/**
	 * Holds a DownloadService status constant; GameDB compares it with DOWNLOAD_COMPLETED to split
	 * finished rows from unfinished ones.
	 */
	private int downloadstatus;
	private int downloadedsize;
	private int downloadtime;
	private String downloadpath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEasyGameId() {
		return easyGameId;
	}

	public void setEasyGameId(int easyGameId) {
		this.easyGameId = easyGameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDownloadstatus() {
		return downloadstatus;
	}

	public void setDownloadstatus(int downloadstatus) {
		this.downloadstatus = downloadstatus;
	}

	public int getDownloadedsize() {
		return downloadedsize;
	}

	public void setDownloadedsize(int downloadedsize) {
		this.downloadedsize = downloadedsize;
	}

	public int getDownloadtime() {
		return downloadtime;
	}

	public void setDownloadtime(int downloadtime) {
		this.downloadtime = downloadtime;
	}

	public String getDownloadpath() {
		return downloadpath;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}
}
