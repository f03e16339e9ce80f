/*
 * Holds one skin entry; only name and type have getters here, while id and folder can be set but
 * not read back through this class.
 */
package com.privaria.project.browser.adapters;

/**
 * skinlist.xml 中的一项皮肤
 */
public class SkinInfo {
	private int id;
	private String name;
	private String folder;
	private String type;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
