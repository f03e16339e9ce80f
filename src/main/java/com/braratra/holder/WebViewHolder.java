/*
 * Keeps a reference to the single WebView passed to its constructor.
 */
package com.braratra.holder;

import android.webkit.WebView;

public class WebViewHolder
{

	WebView webView;
	public WebViewHolder(WebView webView){
		this.webView = webView;
	}
}
