package com.privaria.project.browser.utils;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.privaria.project.browser.manager.BrowserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 地址栏输入的解析：网址补全、搜索网址、手机视图判断
 */
public class UrlUtils {

	/** 设置中选择搜索引擎的键，值为 Constants 中的搜索网址之一 */
	public static final String PREFERENCE_SEARCH_URL = "GeneralSearchUrl";

	private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://|about:|javascript:)");
	private static final Pattern HOST = Pattern.compile(
			"^(localhost|([\\w-]+\\.)+[a-zA-Z]{2,}|\\d{1,3}(\\.\\d{1,3}){3})(:\\d+)?([/?#]\\S*)?$");

	public static void init(Context context) {
		// Reads the selected search template, falling back to the built-in default in Constants.
		// The result is stored in a static field shared by all callers.
		Constants.defaultSearchUrl = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCE_SEARCH_URL, Constants.baiduSearchUrl);
	}

	public static boolean isUrl(String text) {
		text = text.trim();
		return SCHEME.matcher(text).find() || HOST.matcher(text).matches();
	}

	public static String toUrl(String text) {
		text = text.trim();
		if (SCHEME.matcher(text).find()) {
			return text;
		}
		return "http://" + text;
	}

	public static String toSearchUrl(Context context, String text) {
		// Re-reads the preference on every call, so a changed setting takes effect immediately.
		init(context);
		try {
			// The template needs one %s, and the text is form-encoded, so "a b" becomes "a+b".
			// UTF-8 is always supported by Java, so the catch branch does not run in practice.
			return String.format(Constants.defaultSearchUrl, URLEncoder.encode(text.trim(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return String.format(Constants.defaultSearchUrl, text.trim());
		}
	}

	/** 网址的主机在手机视图列表中时，经移动代理打开 */
	public static boolean needsGwt(Context context, String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		for (String mobileView : BrowserManager.getInstance().getMobileViewUrls(context)) {
			if (host.equalsIgnoreCase(Uri.parse(toUrl(mobileView)).getHost())) {
				return true;
			}
		}
		return false;
	}
}
