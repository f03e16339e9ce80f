/*
 * Fills a GridView with one cell per BrowserItem, each showing the item's title, an icon and a
 * background that depends on the skin. getView reads the skin settings from the default shared
 * preferences on every call and reuses cells through a ViewHolder kept as the view's tag. The icon
 * comes from a bundled drawable, or else from ImageLoader. A remote image arrives through a
 * callback that finds its cell by the URL tag on the icon, so a recycled cell now showing another
 * item is left alone. All resource ids are found by name through ResourceLookup.
 */
package com.privaria.project.browser.jisu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.project.browser.jisu.util.ResourceLookup;
import com.privaria.project.browser.jisu.model.BrowserItem;
import com.privaria.project.browser.utils.Constants;
import com.privaria.project.browser.utils.ImageCallback;
import com.privaria.project.browser.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class HotwordGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Reassigned on every getView call, so it only refers to the current cell during that call.
	 */
	private ViewHolder holder;
	private List<BrowserItem> items;
	private LayoutInflater inflater;
	/**
	 * Searched by the image callback to find the icon view whose tag matches a loaded URL.
	 */
	private GridView gridView;

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	public HotwordGridAdapter(GridView gridView, Context context,
			List<BrowserItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of throwing.
		return items == null ? 0 : items.size();
	}

	public BrowserItem getItemAt(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		String packName = context.getPackageName();
		String skinName = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("SkinName", "default");
		String skinType = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("SkinType", "internal");

		// A new cell's holder is attached as its tag only at the end of this method.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourceLookup.getResourceId("layout", "browser_item_new",
							packName), null);
			holder.backgroundView = (RelativeLayout) convertView
					.findViewById(ResourceLookup.getResourceId("id",
							"browser_rlBack", packName));
			holder.titleView = (TextView) convertView
					.findViewById(ResourceLookup.getResourceId("id",
							"browser_tvTitle", packName));
			holder.iconView = (ImageView) convertView
					.findViewById(ResourceLookup.getResourceId("id",
							"browser_ivIcon", packName));
		} else {
			// The tag was set at the end of the earlier getView call that built this cell.
			holder = (ViewHolder) convertView.getTag();
		}

		BrowserItem item = items.get(i);

		// This tag is the key the image callback searches for, so it must match the URL passed to
		// loadDrawable below.
		holder.iconView.setTag("http://platform.example:8080/jisu_broswer/images/browser_bg_"+item.icon+".png");
		// a reused cell drops the icon of the item it showed before
		holder.iconView.setBackgroundDrawable(null);
		Drawable drawable = null;
		try {
		    // A bundled drawable named after the icon takes precedence. If it is missing, the
		    // id is 0, getDrawable throws, and the remote image is tried instead.
		    drawable =  context.getResources().getDrawable(ResourceLookup.getResourceId("drawable", "browser_bg_"+item.icon, packName));
		} catch (Exception e) {
	    	e.printStackTrace();
	    }
		
	    // A non-null return is applied at once below; otherwise only the callback can set the
	    // icon.
	    if (drawable == null) {
	    	drawable = ImageLoader.getInstance().loadDrawable(holder.iconView, "http://platform.example:8080/jisu_broswer/images/browser_bg_"+item.icon+".png", new ImageCallback(){
				@Override
				public void onImageReady(ImageView img, Drawable d, String url) {
					// If the cell has since been reused for another item, its tag differs and no
					// view is found.
					ImageView imgView = (ImageView)gridView.findViewWithTag(url);
					if(imgView!=null && d!=null){
						imgView.setBackgroundDrawable(d);
					}
				}
	    	});
	    }

	    if (drawable != null) {
	    	holder.iconView.setBackgroundDrawable(drawable);
	    }	
		
		// An internal skin uses a packaged drawable; any other type loads a PNG file, e.g. skin
		// "blue" reads skinsDirPath/blue/browser_bg_cubes_blue.png, and an unreadable file gives a
		// null drawable that clears the background.
		if (skinType.equals("internal")) {
			holder.backgroundView
					.setBackgroundResource(getSkinResourceId("browser_bg_cubes_"));
		} else {
			holder.backgroundView
					.setBackgroundDrawable(Drawable.createFromPath(Constants.skinsDirPath
							+ File.separator
							+ skinName
							+ File.separator
							+ "browser_bg_cubes"
							+ "_" + skinName + ".png"));
		}

		holder.titleView.setTextColor(Color.BLACK);
		holder.titleView.setText(item.title);

		// Stores the holder so the next reuse of this view skips the findViewById lookups.
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout backgroundView;
		ImageView iconView;

		TextView titleView;
	}

	/**
	 * Appends the skin name to the prefix, e.g. "browser_bg_cubes_" with "blue" gives
	 * browser_bg_cubes_blue, and falls back to the "default" variant when that name is not found;
	 * if neither exists the result is 0.
	 */
	private int getSkinResourceId(String resName) {
		String skinName = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("SkinName", "default");

		int resourceId = ResourceLookup.getResourceId("drawable", resName
				+ skinName, context.getPackageName());
		if (resourceId <= 0) {
			resourceId = ResourceLookup.getResourceId("drawable",
					resName + "default", context.getPackageName());
		}
		return resourceId;
	}
}
