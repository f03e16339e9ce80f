/*
 * Plain holder for one hot-word product parsed from a JSON list.
 */
package com.privaria.project.browser.jisu.model;

public class Product {

	public String name;
	public String brief;
	public String imageUrl;
	public String keywords;

}
