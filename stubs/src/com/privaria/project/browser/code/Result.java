/*
 * Stand-in for the barcode scanner library's decode result (outside code): a() is the decoded text.
 */
package com.privaria.project.browser.code;

public class Result {

	private final String text;

	public Result(String text) {
		this.text = text;
	}

	public String a() {
		return text;
	}
}
