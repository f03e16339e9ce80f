/*
 * Cordova activity that loads a fixed page into its web view and exposes a WebViewHolder wrapping
 * that view to page scripts as WebSocketFactory.
 */
package com.privaria.project.browser.ui.activities;

import android.os.Bundle;

import com.braratra.holder.WebViewHolder;

import org.apache.cordova.DroidGap;

public class Html5GameActivity extends DroidGap {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadUrl("http://192.168.102.6:2080/");
        super.appView.addJavascriptInterface(new WebViewHolder(super.appView), "WebSocketFactory");
    }
}
