/*
 * Sends a message to Log.d under the given tag whenever the caller's flag is true. The fixed level
 * ERROR always passes the DEBUG check.
 */
package com.privaria.project.browser.games.download;

import android.util.Log;

public class DebugLog {

	private static int level = Log.ERROR;
	
	public static void log(boolean mIsDebugMode,String cls,String msg){
		if(mIsDebugMode && level >= Log.DEBUG){
			Log.d(cls, msg);
		}
	}
	
}
