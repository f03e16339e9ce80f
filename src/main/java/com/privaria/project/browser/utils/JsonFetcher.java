/*
 * Fetches a URL's body as a string through ConnectionFactory with no context and wraps it in a
 * JsonResult. It returns null when no body came back.
 */
package com.privaria.project.browser.utils;

import com.privaria.project.browser.json.JsonResult;
import com.privaria.project.gamecenter.util.ConnectionFactory;

/**
 * GET 一个 JSON 地址; 网络或服务器出错时返回 null
 */
public class JsonFetcher {

	public static JsonResult fetch(String url) {
		String body = ConnectionFactory.fetchString(url, null);
		return body == null ? null : new JsonResult(body);
	}
}
