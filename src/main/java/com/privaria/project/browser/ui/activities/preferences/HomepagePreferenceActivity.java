/*
 * Lets the user pick the start page as a fixed about:start, about:blank or a typed address, stored
 * as a string under GeneralHomePage. The base onCreate calls loadSavedValue to set the spinner and
 * field, and the OK button calls saveValue with the field's text.
 */
package com.privaria.project.browser.ui.activities.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.privaria.project.browser.utils.ApplicationUtils;

public class HomepagePreferenceActivity extends
		BaseSpinnerCustomPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getPromptId() {
		return ApplicationUtils.getResId("string",
				"browser_HomepagePreferenceActivity_Prompt", getPackageName());
	}

	@Override
	protected int getValuesResId() {
		return ApplicationUtils.getResId("array", "browser_HomepageValues",
				getPackageName());
	}

	@Override
	protected void saveValue() {
			SharedPreferences.Editor preferenceSaver = PreferenceManager
					.getDefaultSharedPreferences(HomepagePreferenceActivity.this)
					.edit();
			preferenceSaver.putString(
					"GeneralHomePage", editText
							.getText().toString());
			preferenceSaver.commit();
	}

	@Override
	protected void onSpinnerItemSelected(int position) {
		// Position 0 gives about:start, 1 about:blank, 2 an editable field; any other position
		// acts like 0.
		switch (position) {
		case 0:
			editText.setEnabled(false);
			editText.setText("about:start");
			break;
		case 1:
			editText.setEnabled(false);
			editText.setText("about:blank");
			break;
		case 2:
			// custom
			editText.setEnabled(true);
			// Only a fixed value is cleared, so a custom address put in by loadSavedValue survives
			// the selection event that follows it.
			if (editText.getText().toString()
					.equals("about:start")
					|| editText.getText().toString().equals("about:blank")) {
				editText.setText(null);
			}
			break;
		default:
			editText.setEnabled(false);
			editText.setText("about:start");
			break;
		}
	}

	@Override
	protected void loadSavedValue() {
		String savedValue = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("GeneralHomePage",
						"about:start");

		// Any stored string other than the two fixed values, including an empty one, selects
		// position 2 with the text editable.
		if (savedValue.equals("about:start")) {
			spinner.setSelection(0);
			editText.setEnabled(false);
			editText.setText("about:start");
		} else if (savedValue.equals("about:blank")) {
			spinner.setSelection(1);
			editText.setEnabled(false);
			editText.setText("about:blank");
		} else {
			spinner.setSelection(2);
			editText.setEnabled(true);
			editText.setText(savedValue);
		}
	}

}
