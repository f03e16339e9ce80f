/*
 * Tests the mobile-view site list: options menu item 1 opens an add dialog, a long press opens a
 * row menu whose first item deletes, and menu item 2 clears all after confirmation. After each
 * change, UrlUtils.needsGwt is checked to follow the list, so the list and that lookup share one
 * source. BrowserManager's cache is cleared first so an answer cached by earlier work does not
 * decide the first check.
 */
package com.privaria.project.browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.utils.UrlUtils;
import com.privaria.project.browser_speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MobileViewListActivityTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh view for each adapter position and joins the titles with semicolons, so an
	 * empty list gives an empty string.
	 */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.browser_MobileViewListRow_Title);
			sb.append(title.getText()).append(';');
		}
		return sb.toString();
	}

	private static void add(MobileViewListActivity activity, String url) {
		// Menu item 1 opens the add dialog, whose view is the text field the address is typed
		// into.
		shadowOf(activity).clickMenuItem(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(url);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void addDeleteAndClearChangeTheListAndWhatNeedsGwtSees() {
		BrowserManager.getInstance().clearMobileViewCache();
		MobileViewListActivity activity = Robolectric.setupActivity(MobileViewListActivity.class);
		ListView list = activity.getListView();
		assertFalse(UrlUtils.needsGwt(activity, "http://m.example/news"));

		add(activity, "m.example");
		add(activity, "wap.example");
		assertEquals("m.example;wap.example;", rows(list));
		assertTrue(UrlUtils.needsGwt(activity, "http://m.example/news"));

		// long press on the first row, then the context menu's delete entry
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).performLongClick();
		idle();
		// Item 0 of the row's menu deletes that row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("wap.example;", rows(list));
		// Once its entry is deleted, pages of that site no longer need the mobile view, while the
		// remaining entry still applies.
		assertFalse(UrlUtils.needsGwt(activity, "http://m.example/news"));
		assertTrue(UrlUtils.needsGwt(activity, "http://wap.example/"));

		// Menu item 2 clears the list, but only after its confirmation dialog is accepted.
		shadowOf(activity).clickMenuItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", rows(list));
		assertFalse(UrlUtils.needsGwt(activity, "http://wap.example/"));
	}
}
