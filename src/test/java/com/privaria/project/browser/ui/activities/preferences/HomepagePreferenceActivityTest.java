/*
 * Checks the home-page preference screen, a spinner of three entries with a text field, set from
 * the GeneralHomePage preference. A saved about:start selects position 0 and about:blank position
 * 1, both with the field disabled; any other value selects position 2 with the field enabled and
 * showing that value. OK saves the field's text and finishes, Cancel finishes without saving. open
 * idles the main looper so posted spinner callbacks have run before anything is checked.
 */
package com.privaria.project.browser.ui.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.privaria.project.browser_speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomepagePreferenceActivityTest {

	/**
	 * Robolectric gives each test a fresh application, so cancelSavesNothing starts with no
	 * GeneralHomePage key.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private HomepagePreferenceActivity open() {
		HomepagePreferenceActivity activity = Robolectric.setupActivity(HomepagePreferenceActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void assertShows(HomepagePreferenceActivity a, int position, boolean enabled, String text) {
		assertEquals(position, ((Spinner) a.findViewById(R.id.browser_BaseSpinnerCustomPreferenceSpinner)).getSelectedItemPosition());
		EditText field = a.findViewById(R.id.browser_BaseSpinnerCustomPreferenceEditText);
		assertEquals(enabled, field.isEnabled());
		assertEquals(text, field.getText().toString());
	}

	@Test
	public void savedValueSelectsTheEntryAndOkSavesTheCustomPage() {
		// With no saved value the screen shows position 0 and about:start.
		assertShows(open(), 0, false, "about:start");
		prefs.edit().putString("GeneralHomePage", "about:blank").commit();
		assertShows(open(), 1, false, "about:blank");
		prefs.edit().putString("GeneralHomePage", "http://news.example/").commit();
		assertShows(open(), 2, true, "http://news.example/");

		prefs.edit().putString("GeneralHomePage", "about:start").commit();
		HomepagePreferenceActivity a = open();
		((Spinner) a.findViewById(R.id.browser_BaseSpinnerCustomPreferenceSpinner)).setSelection(2);
		// The spinner's selection callback is posted, so the field updates only after idling;
		// picking the custom entry empties it.
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(a, 2, true, "");
		((EditText) a.findViewById(R.id.browser_BaseSpinnerCustomPreferenceEditText)).setText("http://my.example/");
		((Button) a.findViewById(R.id.browser_BaseSpinnerCustomPreferenceOk)).performClick();
		assertTrue(a.isFinishing());
		// The custom text is saved as typed, not the entry's fixed value.
		assertEquals("http://my.example/", prefs.getString("GeneralHomePage", null));
	}

	@Test
	public void cancelSavesNothing() {
		HomepagePreferenceActivity a = open();
		((Spinner) a.findViewById(R.id.browser_BaseSpinnerCustomPreferenceSpinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(a, 1, false, "about:blank");
		((Button) a.findViewById(R.id.browser_BaseSpinnerCustomPreferenceCancel)).performClick();
		assertTrue(a.isFinishing());
		assertFalse(prefs.contains("GeneralHomePage"));
	}
}
