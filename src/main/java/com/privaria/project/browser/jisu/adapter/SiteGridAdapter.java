/*
 * Adapts site items to a grid with a fixed column count, coloring each title by item kind and
 * drawing cell borders by column. The constructor applies the column count to the grid and
 * registers the adapter for clicks. Clicks open link items through the hosting MainActivity, using
 * a URL that carries the stored uuid.
 */
package com.privaria.project.browser.jisu.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.privaria.project.browser.jisu.model.BrowserItem;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser_speed.R;

import java.util.List;

public class SiteGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private LayoutInflater inflater;
	private List<BrowserItem> items;
	private GridView gridView;
	/**
	 * Must not be zero, because getView takes the position modulo columns.
	 */
	private int columns;
	
	private static SharedPreferences prefs;

	public SiteGridAdapter(GridView gridView, Context context, List<BrowserItem> items, int columns) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.gridView = gridView;
		this.columns = columns;
		gridView.setNumColumns(columns);
		gridView.setOnItemClickListener(this);
		if (prefs == null) {
			prefs = context.getSharedPreferences("systemsetting", Context.MODE_PRIVATE);
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public BrowserItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrowserItem item = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mygridview_item, null);
		}
		TextView textView = (TextView)convertView.findViewById(R.id.tv_item);
		textView.setText(item.title);
		// Highlighting takes precedence over the link check, so a highlighted non-link item still
		// gets url_item_texthigh. Other non-link items are blue, and plain links get
		// url_item_textcolor.
		if(item.isHighlighted){
			textView.setTextColor(context.getResources().getColor(R.color.url_item_texthigh));
		}else if(!item.isUrl){
			textView.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
			textView.setTextColor(context.getResources().getColor(R.color.url_item_textcolor));
		}
		// the last cell of each row gets no right border
		if((position + 1) % columns == 0){
			// With five columns, positions 4, 9 and 14 end their rows and get edge_bottom with no
			// right padding. Padding and background are set in both branches because a recycled
			// cell may come from either column kind.
			convertView.setPadding(0, 0, 0, 2);
			convertView.setBackgroundResource(R.drawable.edge_bottom);
		}else{
			convertView.setPadding(0, 0, 2, 2);
			convertView.setBackgroundResource(R.drawable.edge);
		}
		return convertView;
	}

	/**
	 * Only items marked as links respond. A link whose url is blank or all spaces does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String url = null;
		if(items.get(position).isUrl){
			String siteUrl = items.get(position).url;
			Log.d("*************","uuid="+prefs.getString("uuid", null));
			if(!TextUtils.isEmpty(siteUrl) && !TextUtils.isEmpty(siteUrl.trim())){
				url = "http://stats.example/browerstat/login.php?gameid="+Common.currentTitle+"&uuid="+prefs.getString("uuid", null)+"&key="+siteUrl;
				Log.d("*************","uuid="+prefs.getString("uuid", null));
				((MainActivity)context).loadUrl(url, false);
			}
		}
	}

}
