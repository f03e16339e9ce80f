/*
 * Keeps a boolean in the default shared preferences that says whether default data still needs
 * inserting. It reads true until setNeedsInit stores a value.
 */
package com.privaria.project.browser.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 是否还需插入默认数据的标志，存在 SharedPreferences 中
 */
public class DefaultDataFlag {

	private static final String KEY = "PREFERENCE_DEFAULT_DATA_NEEDS_INIT";

	public static boolean needsInit(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, true);
	}

	public static void setNeedsInit(Context context, boolean needsInit) {
		// commit writes synchronously, so the flag is saved before this method returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, needsInit).commit();
	}
}
