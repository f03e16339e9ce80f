/*
 * WebView subclass that applies fixed settings when constructed: JavaScript, automatic popup
 * windows, multiple windows, zoom controls, wide viewport, overview mode and the Constants user
 * agent. It tracks a progress value and loading flag fed by setLoadProgress, and compares URLs
 * while ignoring one trailing slash. It also wraps pause and resume and injects a script that
 * hides ad-like elements.
 */
package com.privaria.project.browser.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.privaria.project.browser.utils.Constants;

/**
 * 浏览器窗口的WebView：设置、加载进度与状态、暂停/恢复、广告屏蔽
 */
public class CustomWebView extends WebView {

	/** 隐藏页面中的广告元素 */
	private static final String BLOCK_ADS_SCRIPT = "javascript:(function(){"
			+ "var s=['iframe','[id^=ad]','[class^=ad]','[id*=_ad]','[class*=_ad]','[id*=-ad]','[class*=-ad]','.ads','.advert'];"
			+ "for(var i=0;i<s.length;i++){var e=document.querySelectorAll(s[i]);"
			+ "for(var j=0;j<e.length;j++){e[j].style.display='none';}}})()";

	/**
	 * Starts at 100 and not loading, so a new view reads as idle until the first
	 * setLoadProgress(0).
	 */
	private int progress = 100;
	private boolean loading = false;

	public CustomWebView(Context context) {
		super(context);
		applySettings();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySettings();
	}

	public void applySettings() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUserAgentString(Constants.userAgent);
	}

	/** 页面开始加载时为0，加载完成为100 */
	public void setLoadProgress(int progress) {
		this.progress = progress;
		// Any value below 100 counts as loading: 0 gives true, 100 gives false.
		this.loading = progress < 100;
	}

	/**
	 * Overrides WebView's own getProgress, so callers see only the value set through
	 * setLoadProgress, not the engine's intermediate progress.
	 */
	@Override
	public int getProgress() {
		return progress;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isSameUrl(String url) {
		String current = getUrl();
		if (url == null || current == null) {
			return false;
		}
		// Exactly one trailing slash is stripped from each side, and the comparison is
		// case-sensitive. "a.com/" matches "a.com", but "a.com//" does not.
		return trimSlash(url).equals(trimSlash(current));
	}

	private static String trimSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public void pauseWebView() {
		onPause();
	}

	public void resumeWebView() {
		onResume();
	}

	/**
	 * Runs the script in the current document. It hides every iframe and every element matching
	 * the id and class selectors by setting display to none. Elements added after this call are
	 * not affected.
	 */
	public void blockAds() {
		loadUrl(BLOCK_ADS_SCRIPT);
	}
}
