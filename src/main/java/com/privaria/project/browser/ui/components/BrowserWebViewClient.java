/*
 * Bridges WebView callbacks to MainActivity. Page start and finish set the CustomWebView's
 * progress to 0 and 100 before notifying the activity, and resource loads are forwarded. URLs
 * whose scheme is not http, https, about, javascript or file go to openExternalUri. HTTP auth
 * requests open a username/password dialog, and the answer is stored through setHttpAuth and then
 * passed to the handler.
 */
package com.privaria.project.browser.ui.components;

import android.graphics.Bitmap;
import android.text.InputType;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privaria.project.browser.ui.activities.MainActivity;

/**
 * 把页面开始、完成、资源加载交给 MainActivity；非网页协议交给外部应用；HTTP认证请求弹框询问
 */
public class BrowserWebViewClient extends WebViewClient {

	/**
	 * Receives every forwarded event and also serves as the context for the auth dialog.
	 */
	private final MainActivity mainActivity;

	public BrowserWebViewClient(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		((CustomWebView) view).setLoadProgress(0);
		mainActivity.onPageStarted(url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		((CustomWebView) view).setLoadProgress(100);
		mainActivity.onPageFinished(url);
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		mainActivity.onLoadResource(url);
		super.onLoadResource(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself. The prefix checks are
		// case-sensitive, so "HTTP:" falls through to the external handler.
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("about:")
				|| url.startsWith("javascript:") || url.startsWith("file:")) {
			return false;
		}
		// Returning true after the hand-off tells the WebView not to load the URL.
		mainActivity.openExternalUri(url);
		return true;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
		// The two fields are built in code and stacked vertically. The password field uses a
		// masked text input type.
		final EditText username = new EditText(mainActivity);
		username.setHint("用户名");
		final EditText password = new EditText(mainActivity);
		password.setHint("密码");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(username);
		layout.addView(password);
		new AlertDialog.Builder(mainActivity).setTitle(host + " " + realm).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String user = username.getText().toString();
						String pass = password.getText().toString();
						// The credentials are stored through the activity and then given to the
						// handler so the page load continues.
						mainActivity.setHttpAuth(host, realm, user, pass);
						handler.proceed(user, pass);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel aborts authentication. Because the dialog is not cancelable, the
						// back key cannot dismiss it without one of the two buttons.
						handler.cancel();
					}
				}).setCancelable(false).create().show();
	}
}
