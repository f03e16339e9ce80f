package com.privaria.project.browser.ui.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privaria.project.browser.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	private static void click(PreferencesActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		fail("no entry " + key);
	}

	@Test
	public void showsEveryPreferenceWithTheCodesDefaultsSavesChangesAndOpensTheTwoScreens() {
		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// the defaults MainActivity and the screens read when nothing is set
		Object[][] defaults = { { "GeneralFullScreen", false }, { "GeneralHideTitleBars", true },
				{ "GeneralSwitchTabMethod", "buttons" }, { "GeneralVolumeKeysBehaviour", "DEFAULT" },
				{ "GeneralBarsDuration", "3000" }, { "GeneralShowToastOnTabSwitch", true },
				{ "PREFERENCES_BROWSER_RESTORE_LAST_PAGE", false }, { "PrivacyClearCacheOnExit", false },
				{ "AdBlockerEnable", true }, { "PREFERENCE_BOOKMARKS_DATABASE", "INTERNAL" },
				{ "PREFERENCE_USE_WEAVE", false }, { "GeneralSearchUrl", Constants.baiduSearchUrl } };
		for (Object[] d : defaults) {
			assertNotNull((String) d[0], activity.findPreference((String) d[0]));
			assertEquals((String) d[0], d[1], prefs.getAll().get(d[0]));
		}
		assertEquals(Arrays.asList("buttons", "fling", "both"), Arrays.asList(
				((ListPreference) activity.findPreference("GeneralSwitchTabMethod")).getEntryValues()));
		assertEquals(Arrays.asList("DEFAULT", "SWITCH_TABS", "SCROLL", "HISTORY", "ZOOM"), Arrays.asList(
				((ListPreference) activity.findPreference("GeneralVolumeKeysBehaviour")).getEntryValues()));
		assertEquals(Arrays.asList("STOCK", "INTERNAL"), Arrays.asList(
				((ListPreference) activity.findPreference("PREFERENCE_BOOKMARKS_DATABASE")).getEntryValues()));
		assertEquals(Arrays.asList(Constants.googleSearchUrl, Constants.baiduSearchUrl, Constants.easouSearchUrl),
				Arrays.asList(((ListPreference) activity.findPreference("GeneralSearchUrl")).getEntryValues()));

		click(activity, "GeneralFullScreen");
		assertTrue(prefs.getBoolean("GeneralFullScreen", false));

		click(activity, "GeneralHomePage");
		assertEquals(HomepagePreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, "MobileViewList");
		assertEquals("com.privaria.project.browser.ui.activities.MobileViewListActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
