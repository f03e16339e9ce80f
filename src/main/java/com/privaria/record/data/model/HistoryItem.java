/*
 * Serializable holder for one browsing-history entry: title, url, image path, description and
 * category, each a plain string with a getter and setter.
 */
package com.privaria.record.data.model;

import java.io.Serializable;

/**
 *  浏览器历史记录数据模型
 *
 */
public class HistoryItem implements Serializable{
	/**
	 * The fixed id lets serialized items be read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 21l;
	
	private String title;
	private String url;
	private String imagePath;
	private String description;
	private String category;
	/**
	 * 构造函数
	 */
	public HistoryItem(){
		
	}
	
	/**
	 * 构造函数
	 */
	public HistoryItem(String url,String imagePath,String description){
		// This constructor leaves title and category null, so they must be set through their
		// setters.
		super();
		this.url=url;
		this.imagePath=imagePath;
		this.description=description;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
