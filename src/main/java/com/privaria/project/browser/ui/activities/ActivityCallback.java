/*
 * Declares one no-argument callback, onDataReady, for implementers to be notified through.
 */
package com.privaria.project.browser.ui.activities;

public abstract interface ActivityCallback{

	public abstract void onDataReady();
}
