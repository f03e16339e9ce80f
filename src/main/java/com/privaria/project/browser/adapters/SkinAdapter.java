/*
 * Lists skin entries as rows with an icon, a description title and a background taken from the
 * currently selected skin. getView reads the SkinName and SkinType preferences on each call. A
 * row's icon is taken from a bundled drawable, then a cached PNG file, and otherwise a
 * SkinDownloadTask is started whose success calls notifyDataSetChanged so the row is bound again.
 * The ViewHolder is stored as the row's tag and reused when the list recycles that row.
 */
package com.privaria.project.browser.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.BgImageDownloadTask;
import com.privaria.project.browser.utils.Constants;
import com.privaria.record.data.model.HistoryItem;

import java.io.File;
import java.util.ArrayList;

/**
 * List adapter showing the available skins.
 * 
 */
public class SkinAdapter extends BaseAdapter {

	private ArrayList<HistoryItem> items;

	/**
	 * Shared across calls; it holds the holder of the row most recently bound.
	 */
	private ViewHolder holder;

	/**
	 * When a background image download succeeds, the list is refreshed so getView runs again and
	 * can pick up the downloaded file.
	 */
	class SkinDownloadTask extends BgImageDownloadTask {

		@Override
		protected void onPostExecute(Boolean result) {
			// Passes the result on to onDownloadFinished.
			onDownloadFinished(result);
		}
		
		public SkinDownloadTask(Context context) {
			super(context);

		}

		protected void onDownloadFinished(Boolean result) {
			// Only a successful download refreshes the list; on failure the fox icon stays.
			if (result) {
				SkinAdapter.this.notifyDataSetChanged();
			}
		}
	}

	private Context context = null;

	public SkinAdapter(Context context, ArrayList<HistoryItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String packageName = context.getPackageName();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no saved choice the skin is "default" and the type "internal".
		String skinName = prefs.getString("SkinName", "default");
		String skinType = prefs.getString("SkinType", "internal");

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(ApplicationUtils.getResId("layout", "browser_item_new", packageName), null);
			holder.background = (RelativeLayout) convertView.findViewById(ApplicationUtils.getResId("id", "browser_rlBack", packageName));
			holder.title = (TextView) convertView.findViewById(ApplicationUtils.getResId("id", "browser_tvTitle", packageName));
			holder.icon = (ImageView) convertView.findViewById(ApplicationUtils.getResId("id", "browser_ivIcon", packageName));
		} else {
			// A recycled row brings back the holder that setTag stored at the end of its earlier
			// bind.
			holder = (ViewHolder) convertView.getTag();
		}
		if(items.get(position).getImagePath().equals("miui")){
			System.out.println("hahahahahahaha");
		}
		
		// Icon lookup order: the bundled drawable browser_bg_<imagePath>, then a file
		// browser_bg_<imagePath>.png in linkIconsDirPath. If neither exists, a download is
		// started and the fox icon stays until the refresh.
		try {
			// a missing drawable makes the resource id null and lands in the catch block
			holder.icon.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_" + items.get(position).getImagePath(), packageName));
		} catch (NullPointerException e) {
			e.printStackTrace();
			holder.icon.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_fox", packageName));
			// For an imagePath of "ocean" this checks linkIconsDirPath/browser_bg_ocean.png.
			if(new File(Constants.linkIconsDirPath + File.separator + "browser_bg" + "_" + items.get(position).getImagePath() + ".png").exists()){
				holder.icon.setImageBitmap(BitmapFactory.decodeFile(Constants.linkIconsDirPath + File.separator + "browser_bg" + "_" + items.get(position).getImagePath() + ".png"));
			}else{
				// The image path is the task's only argument; a download starts on every bind that
				// finds neither a drawable nor a file.
				new SkinDownloadTask(context).execute(new String[]{items.get(position).getImagePath()});
			}
		}
		// An internal skin uses a bundled drawable. Otherwise the row background is loaded from
		// skinsDirPath, e.g. skin "blue" reads blue/browser_bg_cubes_blue.png.
		if(skinType.equals("internal")){
			holder.background.setBackgroundResource(getSkinResId("browser_bg_cubes_"));
		}else{
			holder.background.setBackgroundDrawable(Drawable.createFromPath(Constants.skinsDirPath + File.separator
					+ skinName + File.separator + "browser_bg_cubes" + "_" + skinName + ".png"));
		}
		holder.title.setTextColor(Color.BLACK);
		holder.title.setText(items.get(position).getDescription());
		// The tag is set on both the new and the recycled path, so the next recycle finds the
		// holder.
		convertView.setTag(holder);
		return convertView;
	}
	
    private int getSkinResId(String prefix) {
        String skinName = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "SkinName", "default");
        // With skin "blue" this looks up browser_bg_cubes_blue and, when the lookup gives 0 or
        // less, uses browser_bg_cubes_default.
        int resId = ApplicationUtils.getResId("drawable", prefix + skinName, context.getPackageName());
        if (resId <= 0) {
            resId = ApplicationUtils.getResId("drawable", prefix + "default", context.getPackageName());
        }
        return resId;
    }

	private class ViewHolder {
		TextView title;
		RelativeLayout background;
		ImageView icon;
	}
}
