package com.privaria.project.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privaria.project.browser_speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilsTest {

	@Test
	public void getResIdReadsTheGeneratedRAndIsNullForAnAbsentResource() {
		String pkg = "com.privaria.project.browser_speed";
		assertEquals(Integer.valueOf(R.string.app_name), ApplicationUtils.getResId("string", "app_name", pkg));
		assertNull(ApplicationUtils.getResId("string", "no_such_string", pkg));
		assertNull(ApplicationUtils.getResId("nosuchtype", "app_name", pkg));
	}
}
