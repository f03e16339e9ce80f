/*
 * Form for a bookmark's title and URL, prefilled from intent extras. OK saves through
 * SiteProvider.saveBookmark with the id extra and returns RESULT_OK. Cancel returns
 * RESULT_CANCELED. Both buttons finish the activity.
 */
package com.privaria.project.browser.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser_speed.providers.SiteProvider;

/**
 * 添加/编辑书签: EXTRA_ID_BOOKMARK_ID 为 -1 时新建
 */
public class EditBookmarkActivity extends BaseActivity {

	private EditText titleText;
	private EditText urlText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packageName = getPackageName();
		// Layout and view ids are resolved by name at runtime through ApplicationUtils.getResId
		// instead of compile-time R constants, so these names must match the resources exactly.
		setContentView(ApplicationUtils.getResId("layout", "browser_edit_bookmark", packageName));
		titleText = (EditText) findViewById(ApplicationUtils.getResId("id", "browser_EditBookmark_Title", packageName));
		urlText = (EditText) findViewById(ApplicationUtils.getResId("id", "browser_EditBookmark_Url", packageName));
		// Both fields come from the launching intent, so a caller editing an existing bookmark
		// must pass both the title and the URL extras.
		titleText.setText(getIntent().getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));
		urlText.setText(getIntent().getStringExtra("EXTRA_ID_BOOKMARK_URL"));

		findViewById(ApplicationUtils.getResId("id", "browser_EditBookmark_Ok", packageName)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read from the intent at click time, with -1 as the default when the
				// caller supplied no id.
				SiteProvider.saveBookmark(getContentResolver(), getIntent().getLongExtra("EXTRA_ID_BOOKMARK_ID", -1),
						titleText.getText().toString(), urlText.getText().toString());
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(ApplicationUtils.getResId("id", "browser_EditBookmark_Cancel", packageName)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
