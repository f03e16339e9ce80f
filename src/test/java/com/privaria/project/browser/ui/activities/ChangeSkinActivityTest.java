/*
 * Tests the skin picker grid: it must list three skins with their names and cube drawables.
 * Picking a skin that is not the current one stores its name and the type "internal" in the
 * default preferences and finishes with RESULT_OK. The second pick of the same skin relies on
 * those preferences surviving within the test, so that it is seen as current and the activity
 * finishes with RESULT_CANCELED.
 */
package com.privaria.project.browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.project.browser_speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeSkinActivityTest {

	private ChangeSkinActivity pickSkin(int position) {
		// A fresh activity each time, so each pick reads the preferences anew.
		ChangeSkinActivity activity = Robolectric.buildActivity(ChangeSkinActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.browser_colorGrid);
		// The position is passed as the item id as well, and getChildAt needs the rows that setup
		// has already laid out.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return activity;
	}

	@Test
	public void gridListsSkinsAndPickingAnotherSavesItOnceCurrentCancels() {
		ChangeSkinActivity activity = Robolectric.buildActivity(ChangeSkinActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.browser_colorGrid);
		assertEquals(3, grid.getAdapter().getCount());
		String[] names = {"default", "blue", "green"};
		int[] cubes = {R.drawable.browser_bg_cubes_default, R.drawable.browser_bg_cubes_blue, R.drawable.browser_bg_cubes_green};
		for (int i = 0; i < names.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.browser_skin_name)).getText().toString());
			ImageView cube = cell.findViewById(R.id.browser_skin_cube);
			assertEquals(cubes[i], shadowOf(cube.getDrawable()).getCreatedFromResId());
		}

		activity = pickSkin(1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Two keys are written per pick: the skin's name and its type.
		assertEquals("blue", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("SkinName", null));
		assertEquals("internal", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("SkinType", null));

		// Blue is now the saved skin, so picking it again changes nothing and cancels.
		activity = pickSkin(1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
