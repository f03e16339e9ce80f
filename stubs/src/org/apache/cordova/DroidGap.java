/*
 * Stand-in for the Cordova (PhoneGap) activity that Html5GameActivity extends: an Activity holding a
 * WebView appView with JavaScript on; loadUrl(url) shows the web view and loads url in it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DroidGap extends Activity {

	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new WebViewClient());
	}

	public void loadUrl(String url) {
		setContentView(appView);
		appView.loadUrl(url);
	}
}
