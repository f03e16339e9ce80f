/*
 * Pairs a BitmapDrawable with a string key. The no-argument constructor leaves both null, and the
 * key is only set through the two-argument constructor.
 */
package com.privaria.project.browser.gamelist;

import android.graphics.drawable.BitmapDrawable;

public class CachedBitmap {

    private BitmapDrawable bitmap;
    private String         key;

    public CachedBitmap() {

    }
    public CachedBitmap(BitmapDrawable bitmap, String key) {
        super();
        this.bitmap = bitmap;
        this.key = key;
    }

    public BitmapDrawable getBitmap() {
        return bitmap;
    }


}
