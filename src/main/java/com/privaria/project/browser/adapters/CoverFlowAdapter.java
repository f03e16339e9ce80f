/*
 * Supplies the image views for a Gallery cover flow, taking each picture from a list of
 * CachedBitmap items and keeping the built ImageView for each position in views. Positions wrap
 * modulo count in getView and getItem, so the gallery can ask for positions past the end and get
 * earlier items again. addView, replaceView and removeView change the slot list directly, and
 * addView and removeView also move count. Every view is sized to a third of the display's width
 * and height.
 */
package com.privaria.project.browser.adapters;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.privaria.project.browser.gamelist.CachedBitmap;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverFlowAdapter extends BaseAdapter {

	private int currentPosition;
	private MainActivity activity;
	private List<CachedBitmap> items;
	private LayoutInflater inflater = null;
	/**
	 * Guards views in addView, replaceView, getCachedView and the slot write in getView.
	 */
	private final Object lock = new Object();
	/**
	 * Starts at the item count and serves as the modulus for wrapping, e.g. with count 5, position
	 * 7 maps to item 2.
	 */
	private int count;
	private ArrayList<ImageView> views;

	public CoverFlowAdapter(final MainActivity activity, final List<CachedBitmap> cache) {
		this.activity = activity;
		items = cache;
		inflater = LayoutInflater.from(this.activity);
		count = items.size();
		// One slot per position, empty until getView fills it.
		views = new ArrayList<ImageView>(Collections.nCopies(count, (ImageView) null));
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(final int position) {
		if (count == 0) {
			return null;
		}
		final int correctPosition = position % count;
		return items.get(correctPosition);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	
	public void removeView(final int position){
		views.remove(position);
		count--;
	}

	public void addView(final Drawable drawable) {
		synchronized (lock) {
			ImageView imgView = new ImageView(activity);
			imgView.setImageDrawable(drawable);
			DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
			// The division is integer division done before Math.round, so a width of 1000 pixels
			// gives 333.
			int dWidth = Math.round(dm.widthPixels / 3);
			int dHeight = Math.round(dm.heightPixels / 3);
			imgView.setLayoutParams(new Gallery.LayoutParams(dWidth, dHeight));
			// Appends, so the new slot's index equals the list size before the call.
			views.add(views.size(), imgView);
			count++;
		}
	}

	public void replaceView(final ImageView imageView, final int position) {
		synchronized (lock) {
			DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
			int dWidth = Math.round(dm.widthPixels / 3);
			int dHeight = Math.round(dm.heightPixels / 3);
			imageView.setLayoutParams(new Gallery.LayoutParams(dWidth, dHeight));
			// Later getView calls for this position return the supplied view instead of building
			// one from items.
			views.set(position, imageView);
		}
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final int correctPosition = position % count;
		ImageView iv = null;
		// A cached view is used only when its slot holds one. Otherwise a new view fills that
		// slot, so the other cached views keep their indexes.
		if(correctPosition < views.size()){
			iv = getCachedView(correctPosition);
		}
		if (iv == null) {
			// The inflated layout's root is cast straight to ImageView.
			iv = (ImageView) inflater.inflate(ApplicationUtils.getResId("layout", "browser_recommend_item", activity.getPackageName()), null);
			iv.setImageDrawable(items.get(correctPosition).getBitmap());
			DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
			int dWidth = Math.round(dm.widthPixels / 3);
			int dHeight = Math.round(dm.heightPixels / 3);
			iv.setLayoutParams(new Gallery.LayoutParams(dWidth, dHeight));
			synchronized (lock) {
				views.set(correctPosition, iv);
			}
		}
		// Records the last wrapped position handed out.
		currentPosition = correctPosition;
		return iv;
	}

	public ImageView getCachedView(final int position) {
		synchronized (lock) {
			return views.get(position);
		}
	}

}
