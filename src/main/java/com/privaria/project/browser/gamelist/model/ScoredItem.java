package com.privaria.project.browser.gamelist.model;

/**
 * An item ordered by its score (BitmapScoreComparator).
 */
public interface ScoredItem {

	float getScore();
}
