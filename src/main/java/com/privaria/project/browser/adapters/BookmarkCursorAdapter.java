package com.privaria.project.browser.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.privaria.project.browser.utils.ApplicationUtils;

/**
 * Custom cursor adapter for the bookmark cursor.<br>
 * Resizes the favicon of each bookmark row to the thumbnail size.
 * 
 */
public class BookmarkCursorAdapter extends SimpleCursorAdapter {

	private int thumbnailSize = 0;
	private Context context = null;

	/**
	 * Create a new bookmark cursor adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layout
	 *            the layout
	 * @param c
	 *            the cursor
	 * @param from
	 *            array of strings with data columns for mapping
	 * @param to
	 *            array of ordinal values for mapping
	 * @param thumbnailSize
	 *            the size of the favicon
	 */
	public BookmarkCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int thumbnailSize) {
		super(context, layout, c, from, to);
		this.thumbnailSize = thumbnailSize;
		this.context = context;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		String packageName = context.getPackageName();
		// super.getView binds this row and moves the adapter's cursor to pos, so the favicon read
		// below comes from the same row.
		View v = super.getView(pos, inView, parent);

		ImageView iv = (ImageView) v.findViewById(ApplicationUtils.getResId("id", "browser_BookmarkRow_Thumbnail", packageName));
		byte[] faviconBytes = getCursor().getBlob(getCursor().getColumnIndex("favicon"));
		if (faviconBytes != null) {
			BitmapDrawable img = new BitmapDrawable(BitmapFactory.decodeByteArray(faviconBytes, 0, faviconBytes.length));
			// Draws the decoded favicon scaled into a new thumbnailSize square, so a thumbnailSize
			// of 48 gives a 48x48 image whatever the stored icon's size.
			Bitmap overlay = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(overlay);
			img.setBounds(0, 0, thumbnailSize, thumbnailSize);
			img.draw(canvas);
			iv.setImageBitmap(overlay);
		} else {
			// Rows with no favicon blob show the generic unknown-site icon.
			iv.setImageResource(ApplicationUtils.getResId("drawable", "browser_fav_icn_unknown", packageName));
		}
		return v;
	}

}
