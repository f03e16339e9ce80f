package com.privaria.project.browser.gamelist;

import com.privaria.project.browser.gamelist.model.ScoredItem;

import java.util.Comparator;

public class BitmapScoreComparator implements Comparator {

	/*Positive value if 1 is less than 2.
	  Zero if 1 is equal to 2.
	  Negative value if 1 is greater than 2*/
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareItems((ScoredItem) obj1, (ScoredItem) obj2);
    }

    /**
     * Reversed comparison sorts highest score first. Float.compareTo puts NaN scores first and 0.0
     * before -0.0.
     */
    public int compareItems(ScoredItem obj1, ScoredItem obj2) {
        Float f1 = new Float(obj1.getScore());
        Float f2 = new Float(obj2.getScore());
        return f2.compareTo(f1);
    }

}
