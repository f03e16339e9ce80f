/*
 * Shows the preference screen inflated from the browser_preferences_activity XML resource.
 */
package com.privaria.project.browser.ui.activities.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.privaria.project.browser.utils.ApplicationUtils;

/**
 * 设置界面：各项设置按键保存在默认 SharedPreferences 中，
 * 主页与手机视图列表两项打开各自的界面（见 res/xml/browser_preferences_activity.xml）
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML resource id is looked up by name at runtime, so renaming that resource breaks
		// this lookup.
		addPreferencesFromResource(ApplicationUtils.getResId("xml", "browser_preferences_activity", getPackageName()));
	}
}
