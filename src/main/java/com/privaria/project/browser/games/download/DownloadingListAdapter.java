/*
 * Adapter for downloads still in progress, where each row is a new DownloadingItemView filled from
 * its GameObject. If a DownloadStatus is stored for that row's position, it is applied on top.
 * Binding records each game id with its current index in idToPosition. Both maps are public fields
 * created empty in the constructor.
 */
package com.privaria.project.browser.games.download;

import android.content.Context;
import android.view.View;

import com.privaria.project.browser.download.DownloadBaseAdapter;
import com.privaria.project.browser.download.DownloadStatus;
import com.privaria.project.browser.download.GameObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadingListAdapter extends DownloadBaseAdapter {
	/**
	 * Maps a game id to the list index it was last bound at, and each rebinding overwrites the
	 * entry.
	 */
	public HashMap<Integer, Integer> idToPosition;

	/**
	 * bindItemView reads this map by list position, not by game id.
	 */
	public HashMap<Integer, DownloadStatus> statusMap;

	private Context context;

	@Override
	public void bindView(View view, Context context, int index, Object value,
			boolean currentClicked) {

		bindItemView(view, context, index, (GameObject) value, currentClicked);

	}

	@Override
	public View newView(View view, Object value) {
		return createItemView(view, (GameObject) value);
	}

	public DownloadingListAdapter(Context context,
			ArrayList<GameObject> initGameList) {
		super(context, initGameList);
		this.context = context;
		idToPosition = new HashMap<Integer, Integer>();
		statusMap = new HashMap<Integer, DownloadStatus>();

	}

	public void bindItemView(View view, Context context, int index,
			GameObject g, boolean currentClicked) {
		DownloadingItemView itemView = (DownloadingItemView) view;
		DebugLog.log(true, "DownloadingListAdapter", "下载所用Adapter view: "
				+ itemView.toString());
		int id = g.getId();
		idToPosition.put(id, index);
		itemView.bindGameObject(g);
		// bind the game object first, then apply any known status
		if (statusMap.get(index)!=null) {
			itemView.updateStatus(statusMap.get(index));
			DebugLog.log(true, "DownloadingListAdapter", "updateStatus");
		}
		DebugLog.log(true, "DownloadingListAdapter", "bindView");
	}

	public View createItemView(View view, GameObject g) {
		return new DownloadingItemView(context);
	}

}
