package com.privaria.project.browser.ui.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import java.util.Collections;

import com.privaria.project.browser.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class NightOverlayTest {

	@Test
	public void savedFlagAddsTheOverlayOnceAndRemoveVmTakesItAway() {
		Context app = RuntimeEnvironment.getApplication();
		Common.nightView = null;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCES_NIGHTFLAG", true).commit();
		WindowManagerImpl wm = (WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl views = Shadow.extract(wm);

		BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
		View overlay = Common.nightView;
		assertEquals(1, Collections.frequency(views.getViews(), overlay));
		assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				Common.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// another screen of the app keeps the one overlay
		ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
		assertSame(overlay, Common.nightView);
		assertEquals(1, Collections.frequency(views.getViews(), overlay));

		second.get().removeVm();
		assertNull(Common.nightView);
		assertFalse(second.get().getNightFlag());
		assertFalse(views.getViews().contains(overlay));
		second.get().saveStatus();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREFERENCES_NIGHTFLAG", true));

		first.onResume();
		assertNull(Common.nightView);
	}
}
