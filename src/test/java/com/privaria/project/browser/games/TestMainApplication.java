package com.privaria.project.browser.games;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part: a phone has its storage mounted before any app starts. Robolectric starts the app as this
 * class (Test + the manifest's application class, in its package) in the start command and every test.
 */
public class TestMainApplication extends MainApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
