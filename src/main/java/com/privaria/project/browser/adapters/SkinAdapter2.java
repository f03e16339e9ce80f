/*
 * Feeds a grid of skins, one cell per skin, showing the drawable browser_bg_cubes_ plus the skin's
 * name next to the name as text. The layout, the view ids and the drawable are all resolved
 * through ApplicationUtils.getResId against the app's package, so renaming a skin also means
 * renaming its drawable.
 */
package com.privaria.project.browser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.project.browser.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * 换肤页的皮肤格子: 每格显示皮肤的 browser_bg_cubes_<name> 与名称
 */
public class SkinAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; getCount and getView read it directly, so the list must not
	 * change size between a count and the matching getView.
	 */
	private ArrayList<SkinInfo> skins;

	public SkinAdapter2(Context context, ArrayList<SkinInfo> skins) {
		this.context = context;
		this.skins = skins;
	}

	public int getCount() {
		return skins.size();
	}

	public Object getItem(int position) {
		return skins.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change if skins are
		// reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String packageName = context.getPackageName();
		// Recycled cells are reused as they are; the image and the text are both set again below
		// on every call, so nothing from the cell's previous skin remains.
		if (convertView == null) {
			// Inflated with a null parent, so the grid's layout params are not applied at inflate
			// time.
			convertView = LayoutInflater.from(context).inflate(ApplicationUtils.getResId("layout", "browser_skin_item", packageName), null);
		}
		String name = skins.get(position).getName();
		((ImageView) convertView.findViewById(ApplicationUtils.getResId("id", "browser_skin_cube", packageName)))
				.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_cubes_" + name, packageName));
		((TextView) convertView.findViewById(ApplicationUtils.getResId("id", "browser_skin_name", packageName))).setText(name);
		return convertView;
	}
}
