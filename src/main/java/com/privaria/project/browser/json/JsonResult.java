/*
 * Holds a raw response body and parses it into a JSONArray only when asked, turning parse errors
 * into JsonException.
 */
package com.privaria.project.browser.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 一次 JSON 请求返回的正文
 */
public class JsonResult {
	private String body;

	public JsonResult(String body) {
		this.body = body;
	}

	public JSONArray getJsonArray() throws JsonException {
		try {
			// The body is parsed again on each call; nothing is cached.
			return new JSONArray(body);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
