/*
 * Dims the screen with a translucent black view added through the window manager while night mode
 * is on. The view, its params, the manager and the flag are static fields of Common, shared by
 * every base activity, and a non-null Common.nightView means the overlay is attached. Subclasses
 * switch it with initWm or removeWm and store the flag with saveStatus, which onResume reads back.
 */
package com.privaria.project.browser.ui.activities.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;

/** 
 *  二级基类
 *  公共功能实现
 */
public class BaseActivity extends Activity {	

	@Override
	/**
	 * 从SharedPreferences读取状态
	 * 同时初始化windowmanager
	 */
    protected void onResume(){
    	Common.nightMode = PreferenceManager.getDefaultSharedPreferences(this).
    	getBoolean("PREFERENCES_NIGHTFLAG", false);
   
    	/*检查view是否已经add*/
    	if( null == Common.nightView && Common.nightMode ){
    		// The null check keeps a second resume, or another activity built on these bases, from
    		// adding a second overlay.
    		initWm();	
    	}
    	  	
    	super.onResume();
    }
    
    @Override
    /**
     * 检视应用是否在前台,不在则清除wm
     */
    protected void onStop(){	
    	// Moving between this app's own activities keeps the overlay; it is dropped only when the
    	// whole app goes to the background, and the nulled view lets the next onResume add it
    	// again.
    	if( !ApplicationUtils.isAppOnForeground(this) ){
    		if( null != Common.nightView &&	Common.nightMode){
    			Common.windowManager.removeView(Common.nightView);
    			Common.nightView = null;
    		}	
    	}   	
    	super.onStop();
    }
    
    /***
     * 初始化wm(窗体黑色变灰色)
     */
    protected void initWm(){
		Common.nightView = new View(getApplicationContext());
		// Alpha 180 of 255 is about 71% opaque, darker than the 150 used by the other bases.
		Common.nightView.setBackgroundColor(Color.argb(180, 0, 0, 0));
		Common.windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Common.layoutParams = new WindowManager.LayoutParams();
		Common.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		Common.layoutParams.format = PixelFormat.RGBA_8888;
		
		Common.layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// MATCH_PARENT covers the whole screen.
		Common.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		Common.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		Common.nightMode = true;
		Common.windowManager.addView(Common.nightView, Common.layoutParams);
    }     
 

 
    protected void updateWm(){
    	// Reapplies Common.layoutParams after a caller changes them; does nothing before initWm
    	// has run.
    	if( null !=Common.nightView && null != Common.layoutParams)
    		Common.windowManager.updateViewLayout(Common.nightView, Common.layoutParams);   	
    }
	
    protected void removeWm(){
		if (Common.nightView != null) Common.windowManager.removeView(Common.nightView);
		Common.nightView = null;
		// Clears only the in-memory flag; call saveStatus afterwards or the next onResume restores
		// night mode from preferences.
		Common.nightMode = false;
    }
    
    protected boolean getNightFlag(){
    	return Common.nightMode;
    }
    
    protected void saveStatus(){
    	SharedPreferences.Editor preferenceSaver = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit();
		preferenceSaver.putBoolean("PREFERENCES_NIGHTFLAG", 
				Common.nightMode);   	
    	preferenceSaver.commit();
    }

}
