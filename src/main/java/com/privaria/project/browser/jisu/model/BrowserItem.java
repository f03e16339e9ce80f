package com.privaria.project.browser.jisu.model;

/**
 * One grid entry. Its icon also names its background image resources.
 */
public class BrowserItem {

	public String url;
	public String title;
	public String icon;
	public int    id;
	public boolean isUrl;

	public boolean isHighlighted;
}
