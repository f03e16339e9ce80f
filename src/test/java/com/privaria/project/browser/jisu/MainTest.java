/*
 * Robolectric tests of the Main address-entry screen. With an empty field it lists six suggestions
 * and the button cancels. Typing filters the suggestions, and a chosen row fills the field. The
 * button then finishes with RESULT_OK and puts the address in the urlText extra.
 */
package com.privaria.project.browser.jisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.privaria.project.browser_speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void emptyInputListsTheSitesTypingFiltersARowFillsTheFieldAndGoReturnsIt() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list_prompt);
		AutoCompleteTextView input = (AutoCompleteTextView) main.findViewById(R.id.browser_UrlText);
		Button go = (Button) main.findViewById(R.id.btn_goURL);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("取消", go.getText().toString());

		input.setText("sina");
		// Filtering runs through the looper, so the looper is idled before the count is read. The
		// button label switches once the field holds text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("进入", go.getText().toString());
		// Picking the only remaining row replaces the typed text with that suggestion's full
		// address.
		shadowOf(list).performItemClick(0);
		assertEquals("http://www.sina.com.cn", input.getText().toString());

		go.performClick();
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals("http://www.sina.com.cn", shadowOf(main).getResultIntent().getStringExtra("urlText"));
	}

	@Test
	public void theButtonCancelsWhenTheFieldIsEmpty() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btn_goURL).performClick();
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
		// A cancel sets no result intent at all.
		assertNull(shadowOf(main).getResultIntent());
	}
}
