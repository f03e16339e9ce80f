package com.privaria.project.browser.ui.activities.preferences;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;

/**
 * This is a preference screen with a spinner of fixed choices plus an editable field; subclasses
 * supply the prompt, values and load/save logic, and it shows the same night overlay as the
 * activity bases.
 */
public abstract class BaseSpinnerCustomPreferenceActivity extends Activity {

	protected Spinner spinner;
	protected EditText editText;
	
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getPackageName();
		
		final Window window = getWindow();
		// requestFeature must run before setContentView or Android throws, and the icon can only
		// be set after the content view exists.
		window.requestFeature(Window.FEATURE_LEFT_ICON);

		this.setContentView(ApplicationUtils.getResId("layout",
				"browser_base_spinner_custom_preference_activity", packageName));

		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_map);

		editText = (EditText) this
				.findViewById(ApplicationUtils
						.getResId(
								"id",
								"browser_BaseSpinnerCustomPreferenceEditText",
								packageName));

		spinner = (Spinner) findViewById(ApplicationUtils
				.getResId("id", "browser_BaseSpinnerCustomPreferenceSpinner",
						packageName));

		// Subclass hooks run inside onCreate, so they cannot rely on fields a subclass sets after
		// super.onCreate.
		spinner.setPromptId(this.getPromptId());

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, this.getValuesResId(),
				android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		// This runs before the listener is attached, but Spinner still reports the loaded
		// selection to onItemSelected after layout, so onSpinnerItemSelected must keep the loaded
		// text.
		this.loadSavedValue();

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				BaseSpinnerCustomPreferenceActivity.this
						.onSpinnerItemSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		View.OnClickListener okListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK saves before finishing, while cancel finishes without saving.
				saveValue();
				BaseSpinnerCustomPreferenceActivity.this.finish();
			}

		};
		
		// Set up the button for saving data
		Button btn = (Button) findViewById(ApplicationUtils
				.getResId("id", "browser_BaseSpinnerCustomPreferenceOk",
						packageName));
		btn.setOnClickListener(okListener);

		View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseSpinnerCustomPreferenceActivity.this.finish();
			}

		};
		// Set up the cancel button
		btn = (Button) findViewById(ApplicationUtils
				.getResId("id", "browser_BaseSpinnerCustomPreferenceCancel",
						packageName));
		btn.setOnClickListener(cancelListener);
	}

	@Override
	/**
	 * 从SharedPreferences读取状态
	 * 初始化windowmanager(设置灰色背景)
	 */
    protected void onResume(){
    	/* 从本地获取数据标志位 */
    	Common.nightMode = PreferenceManager.getDefaultSharedPreferences(this).
    	getBoolean("PREFERENCES_NIGHTFLAG", false);
    	
    	/* 如果开着，打开灰色背景 */
    	if( null == Common.nightView && Common.nightMode){
    		// initOverlay only builds the view and params; the null check keeps the shared view
    		// from being added twice.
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
    	// The overlay is removed only when the whole app leaves the foreground, so switching
    	// between the app's activities keeps it.
    	if( !ApplicationUtils.isAppOnForeground(this) ){
    		if( null != Common.nightView && Common.nightMode){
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
		Common.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		Common.layoutParams.format = PixelFormat.RGBA_8888;
		Common.layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		Common.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; 
		Common.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
 
	/**
	 * Used to load the saved value for the specific preference. Everything is
	 * set except the spinner.onItemSelected event, which will be triggered
	 * after.
	 */
	protected abstract void loadSavedValue();

	/**
	 * Save the value of the EditText.
	 */
	protected abstract void saveValue();

	/**
	 * Get the prompt id
	 * 
	 * @return the id string prompt for the Spinner.
	 */
	protected abstract int getPromptId();

	/**
	 * Get the value array id for this preference activity
	 * 
	 * @return the value array id for the dialog
	 */
	protected abstract int getValuesResId();

	/**
	 * Used to handle the spinner.onItemSelected event
	 * 
	 * @param position
	 *            the position of the spinner selected.
	 */
	protected abstract void onSpinnerItemSelected(int position);

}
