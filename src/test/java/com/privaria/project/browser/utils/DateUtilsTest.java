/*
 * Checks DateUtils.parseDate: a string in the ISO pattern with a +0800 offset gives the matching
 * epoch milliseconds, which are eight hours earlier in UTC, and a string in another format gives
 * the current time.
 */
package com.privaria.project.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	@Test
	public void parsesWithTheIsoPatternStringAndFallsBackToNowOnABadDate() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(1330808767000L, DateUtils.parseDate(context, "2012-03-04T05:06:07+0800").getTime());
		// Bounds taken before and after the call, since the fallback time is read inside
		// parseDate.
		long before = System.currentTimeMillis();
		Date fallback = DateUtils.parseDate(context, "4 March 2012");
		assertTrue(fallback.getTime() >= before && fallback.getTime() <= System.currentTimeMillis());
	}
}
