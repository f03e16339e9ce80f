/*
 * Stand-in for the Cordova (PhoneGap) activity that Html5GameActivity extends: an Activity holding a
 * WebView b with JavaScript on; a(url) shows the web view and loads url in it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DroidGap extends Activity {

	protected WebView b;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b = new WebView(this);
		b.getSettings().setJavaScriptEnabled(true);
		b.setWebViewClient(new WebViewClient());
	}

	public void a(String url) {
		setContentView(b);
		b.loadUrl(url);
	}
}
