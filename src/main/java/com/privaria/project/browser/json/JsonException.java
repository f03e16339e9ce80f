/*
 * Checked wrapper around a JSON parse failure that keeps the original error as its cause.
 */
package com.privaria.project.browser.json;

/**
 * 服务器返回的内容不是期望的 JSON
 */
public class JsonException extends Exception {
	private static final long serialVersionUID = 1L;

	public JsonException(Throwable cause) {
		super(cause);
	}
}
