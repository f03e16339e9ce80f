package com.privaria.project.browser.jisu.model;

/**
 * One grid entry. Its keyword also names its background image resources.
 */
public class BrowserItem {

	public String id;
	public String title;
	public String keyword;
	public int    position;
	public boolean isPinned;

	public boolean isVisible;
}
