/*
 * Pairs a group name with the browser items listed under it.
 */
package com.privaria.project.browser.jisu.model;

import java.util.List;

public class KeywordGroup {

	public String name;
	public List<BrowserItem> items;
}
