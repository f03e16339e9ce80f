/*
 * Stand-in for the barcode scanner client's dialog listener (outside code): closing the dialog
 * finishes the activity.
 */
package com.privaria.project.browser.code.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
