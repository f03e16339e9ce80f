/*
 * Adds the shared night overlay to list activities: onResume reads the stored flag and attaches
 * one overlay if none exists, and onStop detaches it only when the whole app has left the
 * foreground. State sits in static fields of Common, so an overlay added here is the one other
 * activities see and remove.
 */
package com.privaria.project.browser.ui.activities.base;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;

public class BaseListActivity extends ListActivity{



	@Override
	/**
	 * 从SharedPreferences读取状态
	 * 初始化windowmanager
	 */
    protected void onResume(){
    	/* 从本地获取数据标志位 */
    	Common.nightMode = PreferenceManager.getDefaultSharedPreferences(this).
    	getBoolean("PREFERENCES_NIGHTFLAG", false);
    	
    	/* 如果开着，打开灰色背景 */
    	if( null == Common.nightView && Common.nightMode){
        	// Assigns Common.windowManager and Common.layoutParams, which the addView on the next
        	// line needs.
        	initOverlay();
    		Common.windowManager.addView(Common.nightView, Common.layoutParams) ;	
    	}
    	super.onResume();
    }
    
    @Override
    /**
     * 检视应用是否在前台,不在则清除wm
     */
    protected void onStop(){
    	
    	// A stop caused by opening another activity of this app keeps the overlay, since that
    	// activity's onResume sees a non-null view and skips adding one.
    	if( !ApplicationUtils.isAppOnForeground(this) ){
    		
    		if( null != Common.nightView &&	Common.nightMode){
    			Common.windowManager.removeView(Common.nightView);
    			Common.nightView = null;
    		}	
    	}   	
    	super.onStop();
    }
    
    protected void initOverlay(){
    	Common.nightView = new View(getApplicationContext());  
		Common.nightView.setBackgroundColor(Color.argb(150, 0, 0, 0));
		Common.windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
		Common.layoutParams = new WindowManager.LayoutParams(); 
		// This base uses TYPE_SYSTEM_OVERLAY where the other bases use TYPE_SYSTEM_ALERT; alpha
		// 150 and MATCH_PARENT sizes match them.
		Common.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		Common.layoutParams.format = PixelFormat.RGBA_8888;
		// These flags pass touches and key focus to the windows beneath.
		Common.layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		Common.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; 
		Common.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
    
}
