/*
 * Ticks the GeneralFullScreen entry in PreferencesActivity and checks that a MainActivity built
 * afterwards sets FLAG_FULLSCREEN on its window. fullScreenFlag builds a new MainActivity on each
 * call, so the flag comes from the stored setting read at startup. ShadowWebIconDatabase is
 * installed so MainActivity can be built.
 */
package com.privaria.project.browser.ui.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.preference.Preference;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class PreferencesActivityTest {

	private static int fullScreenFlag() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Masked to either 0 or FLAG_FULLSCREEN, whatever other window flags are set.
		return main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	@Test
	public void fullScreenTickedInTheSettingsOpensTheBrowserFullScreen() throws Exception {
		TestHost.phone();
		assertEquals(0, fullScreenFlag());
		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only items that are Preference objects are asked for a key; if no entry has
			// GeneralFullScreen, the loop ends and the test fails.
			if (adapter.getItem(i) instanceof Preference && "GeneralFullScreen".equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreenFlag());
				return;
			}
		}
		fail("no full-screen entry");
	}
}
