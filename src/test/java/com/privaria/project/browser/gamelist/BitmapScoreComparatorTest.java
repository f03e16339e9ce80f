/*
 * Checks that BitmapScoreComparator, used with Collections.sort, puts ScoredItem values in
 * descending order of score.
 */
package com.privaria.project.browser.gamelist;

import static org.junit.Assert.assertEquals;

import com.privaria.project.browser.gamelist.model.ScoredItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BitmapScoreComparatorTest {

	/**
	 * Builds an anonymous ScoredItem that returns the fixed score, so the test needs no real model
	 * object.
	 */
	private static ScoredItem item(final float score) {
		return new ScoredItem() {
			public float getScore() {
				return score;
			}
		};
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sortsHighestScoreFirst() {
		List<ScoredItem> items = new ArrayList<ScoredItem>(Arrays.asList(item(0.5f), item(3f), item(-1f), item(2f)));
		Collections.sort(items, new BitmapScoreComparator());
		float[] scores = new float[items.size()];
		for (int i = 0; i < scores.length; i++) {
			scores[i] = items.get(i).getScore();
		}
		// The input 0.5, 3, -1, 2 must come out as 3, 2, 0.5, -1. Comparing the printed array
		// checks both the order and the values in one assertion.
		assertEquals("[3.0, 2.0, 0.5, -1.0]", Arrays.toString(scores));
	}
}
