/*
 * Mutable holder for a single BitmapDrawable, which starts out null until setBitmap is called.
 */
package com.privaria.project.browser.gamelist;

import android.graphics.drawable.BitmapDrawable;

public class BitmapHolder {


    private BitmapDrawable bitmap;

    public BitmapDrawable getBitmap() {
        return bitmap;
    }

    public void setBitmap(BitmapDrawable bitmap) {
        this.bitmap = bitmap;
    }


}
