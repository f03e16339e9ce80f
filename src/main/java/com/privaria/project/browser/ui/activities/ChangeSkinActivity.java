/*
 * Shows a grid of skins read from the skinlist.xml asset and saves the tapped one's name and type
 * to the default shared preferences under SkinName and SkinType. The activity then finishes,
 * returning RESULT_OK to its caller when the chosen name differs from the one stored before, and
 * RESULT_CANCELED when the same skin was picked again. Layout and view ids are looked up by name
 * through ApplicationUtils.getResId with the app's package name.
 */
package com.privaria.project.browser.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privaria.project.browser.adapters.SkinAdapter2;
import com.privaria.project.browser.adapters.SkinInfo;
import com.privaria.project.browser.xml.SkinListParser;
import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.ApplicationUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ChangeSkinActivity extends BaseActivity {
	private GridView mSkinGrid; 
	
	private String packageName;
	
	private ArrayList<SkinInfo> skinList;

	private SkinAdapter2 skinAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		packageName = getPackageName();
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ApplicationUtils.getResId("layout", "browser_change_skin", packageName));

		mSkinGrid = (GridView) findViewById(ApplicationUtils.getResId("id", "browser_colorGrid", packageName));
		try {
			skinList = SkinListParser.parseSkins(getAssets().open("skinlist.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		skinAdapter = new SkinAdapter2(this, skinList);
		// A transparent selector hides the grid's default press highlight.
		mSkinGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mSkinGrid.setAdapter(skinAdapter);
		mSkinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Read before the editor overwrites it, so the comparison below sees the previous
				// skin; with nothing saved yet it is "default".
				String skinName = PreferenceManager.getDefaultSharedPreferences(ChangeSkinActivity.this).getString("SkinName", "default");
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChangeSkinActivity.this).edit();
				editor.putString("SkinName", skinList.get(position).getName());
				editor.putString("SkinType", skinList.get(position).getType());
				
				// commit writes synchronously, so the new skin is already stored when the caller
				// receives the result.
				editor.commit();
				
				Intent intent = getIntent();
				
				// Only report a change when a different skin was picked
				if (!skinName.equals(skinList.get(position).getName())) {
					setResult(RESULT_OK, intent);
					finish();	
				} else {
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
		});
	}
}
