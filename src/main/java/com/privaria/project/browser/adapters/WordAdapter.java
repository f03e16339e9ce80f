/*
 * Shows a list of strings, one per row, each row being the root TextView of the
 * browser_voiceresult layout.
 */
package com.privaria.project.browser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.project.browser.utils.ApplicationUtils;

import java.util.ArrayList;

public class WordAdapter extends BaseAdapter{
	
	private final LayoutInflater inflater;
	private Context context;
	
	private ArrayList<String> words = new ArrayList<String>();
	
	public WordAdapter(Context context, ArrayList<String> words)  {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.words = words;
		this.context = context;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params without adding it to the parent.
			row = inflater.inflate(ApplicationUtils.getResId("layout", "browser_voiceresult", context.getPackageName()), parent, false);
		}else{
			row = convertView;
		}
		// The cast needs the layout's root view to be a TextView.
		TextView textView = (TextView) row;
        textView.setText((words.get(position)));
		return row;
	}
}
