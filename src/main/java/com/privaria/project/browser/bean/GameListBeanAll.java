/*
 * Plain data holder for one game: category, operation type, display texts, two resolution strings,
 * a package and an activity name, several URLs, the last play time and a price. GameListRepository
 * fills it from JSON; each setter stores its value as given and each getter returns it unchanged,
 * with no checks.
 */
package com.privaria.project.browser.bean;

/**
 * 游戏列表 gamelist 表的一行 (GameDbHelper)
 */
public class GameListBeanAll {

	private int id;
	/**
	 * Filled from the JSON key spelled gategoryid in GameListRepository, so renaming this field
	 * does not change the key that is read.
	 */
	private int categoryId;
	private int operationType;
	private String name;
	/**
	 * Both resolution strings are filled with optString, so they are empty rather than null when
	 * the source has no value.
	 */
	private String resolution1;
	private String resolution2;
	private String introduction;
	private String details;
	private String howToPlay;
	private String configUrl;
	private String packagename;
	private String activityname;
	/**
	 * Filled with optLong, so it is 0 when the source has no value.
	 */
	private long lastPlayTime;
	private String tplConUrl;
	private String downloadUrl;
	/**
	 * Filled with optInt, so a missing price reads as 0.
	 */
	private int price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResolution1() {
		return resolution1;
	}

	public void setResolution1(String resolution1) {
		this.resolution1 = resolution1;
	}

	public String getResolution2() {
		return resolution2;
	}

	public void setResolution2(String resolution2) {
		this.resolution2 = resolution2;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getHowToPlay() {
		return howToPlay;
	}

	public void setHowToPlay(String howToPlay) {
		this.howToPlay = howToPlay;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public long getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(long lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}

	public String getTplConUrl() {
		return tplConUrl;
	}

	public void setTplConUrl(String tplConUrl) {
		this.tplConUrl = tplConUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
