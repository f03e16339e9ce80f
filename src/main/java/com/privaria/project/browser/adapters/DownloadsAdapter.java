package com.privaria.project.browser.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privaria.project.browser.gamelist.items.BrowserTab;
import com.privaria.project.browser.ui.activities.DownloadsListActivity;
import com.privaria.project.browser.utils.ApplicationUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Adapter for {@linkplain com.privaria.project.browser.ui.activities.DownloadsListActivity
 * DownloadsListActivity}
 * 
 */
public class DownloadsAdapter extends BaseAdapter {

	/**
	 * Adapter over the caller's download list. The three maps below let code outside the adapter
	 * find the row views currently showing a given download.
	 */
	private List<BrowserTab> items;
	private Map<BrowserTab, TextView> fileNameViews = null;
	private Map<BrowserTab, ProgressBar> progressBars = null;
	private Map<BrowserTab, ImageView> stopButtons = null;
	private DownloadsListActivity activity;

	public DownloadsAdapter(final DownloadsListActivity activity, List<BrowserTab> downloads) {
		this.activity = activity;
		items = downloads;
		fileNameViews = new Hashtable<BrowserTab, TextView>();
		progressBars = new Hashtable<BrowserTab, ProgressBar>();
		stopButtons = new Hashtable<BrowserTab, ImageView>();
	}

	/**
	 * @return the map containing a mapping of actual {@linkplain BrowserTab BrowserTabs} to the
	 *         TextViews which are holding the representing filename.
	 */
	public Map<BrowserTab, TextView> getFileNameViews() {
		// Returns the live map, so callers see entries added by later getView calls.
		return fileNameViews;
	}

	/**
	 * @return the map containing a mapping of actual {@linkplain BrowserTab BrowserTabs} to the
	 *         ProgressBar which are holding the representing download progress.
	 */
	public Map<BrowserTab, ProgressBar> getProgressBars() {
		return progressBars;
	}
	
	/**
	 * @return the map containing a mapping of actual {@linkplain BrowserTab BrowserTabs} to the
	 *         ImageView which are holding the representing stop btn of the downloading.
	 */
	public Map<BrowserTab, ImageView> getStopButtons() {
		return stopButtons;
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
	/**
	 * @param position
	 *            the position of selected item whose data we want
	 * @param item
	 *            The BrowserTab item to be delete
	 */
	private void confirmDelete(final int position, final BrowserTab item) {
		// Confirmation dialog for deleting a download. The positive button removes the entry at
		// the position captured when the row was bound, then aborts that download. The negative
		// button only dismisses the dialog.
		new AlertDialog.Builder(activity).setMessage(
				"确定删除吗？").setTitle("提示").setPositiveButton(ApplicationUtils.getResId("string", "browser_Ensure", activity.getPackageName()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.removeDownload(position);
						item.abortDownload();
						
					}
				}).setNegativeButton(ApplicationUtils.getResId("string", "browser_Cancel", activity.getPackageName()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		
	}


	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		if (view == null) {
			// Reuses the recycled row when there is one; a new row is inflated without a parent.
			view = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					ApplicationUtils.getResId("layout", "browser_download_row", activity.getPackageName()), null);
		}
		final BrowserTab item = items.get(i);
		final ProgressBar pro = (ProgressBar) view.findViewById(ApplicationUtils.getResId("id", "browser_DownloadRow_ProgressBar", activity.getPackageName()));
		final TextView fileName = (TextView) view.findViewById(ApplicationUtils.getResId("id", "browser_DownloadRow_FileName", activity.getPackageName()));
		TextView url = (TextView) view.findViewById(ApplicationUtils.getResId("id", "browser_DownloadRow_Url", activity.getPackageName()));
		final ImageView stopButton = (ImageView) view.findViewById(ApplicationUtils.getResId("id", "browser_DownloadRow_StopBtn", activity.getPackageName()));
		pro.setIndeterminate(false);
		// Progress is drawn against a fixed max of 100, so getProgress() is read as a percentage.
		pro.setMax(100);
		pro.setProgress(item.getProgress());
		
		// A paused download shows the paused label even if it is finished. The stop button is
		// disabled only for finished downloads that are not paused, so a recycled row enables it first.
		stopButton.setEnabled(true);
		if(item.isPaused()){
			fileName.setText(String.format(activity.getResources().getString(ApplicationUtils.getResId("string", "browser_DownloadListActivity_pause", activity.getPackageName())), item.getFileName()));
		}else{
			if(item.isFinished()){
				fileName.setText(String.format(activity.getResources().getString(ApplicationUtils.getResId("string", "browser_DownloadListActivity_Finished", activity.getPackageName())), item.getFileName()));
				stopButton.setEnabled(false);
			}else{
				fileName.setText(item.getFileName());
			}
		}
		url.setText(item.getUrl());
		// Toggles between pause and resume based on the state at click time, then updates the icon
		// and label to match.
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(item.isPaused()){
					stopButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_download_start", activity.getPackageName()));
					item.resume();
					fileName.setText(String.format(activity.getResources().getString(ApplicationUtils.getResId("string", "browser_DownloadListActivity_resume", activity.getPackageName())), item.getFileName()));
				}else{
					stopButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_download_pause", activity.getPackageName()));
					item.pause();
					fileName.setText(String.format(activity.getResources().getString(ApplicationUtils.getResId("string", "browser_DownloadListActivity_pause", activity.getPackageName())), item.getFileName()));
				}
				
			}
		});
		

		// Each bind records this item's current views, replacing any entry from an earlier bind of
		// the same item; a recycled row's views first leave the item they showed before.
		fileNameViews.values().remove(fileName);
		progressBars.values().remove(pro);
		stopButtons.values().remove(stopButton);
		fileNameViews.put(item, fileName);
		progressBars.put(item, pro);
		stopButtons.put(item, stopButton);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				confirmDelete(i, item);
				// The long press is consumed, so the click handler does not also run on release.
				return true;
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finished downloads with no error message and an existing file are opened.
				if (item != null && item.isFinished() && item.getErrorMessage() == null) {
					File file = new File(item.getFilePath());
					if (file.exists()) {
						String fileName = file.getName();
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						// Takes the text after the last dot, lowercased: "a.tar.GZ" gives "gz". A
						// name with no dot gives the whole name, because lastIndexOf returns -1
						// and the substring starts at 0.
						String extension = fileName.substring(
								fileName.lastIndexOf(".") + 1).toLowerCase();
						String type = mime.getMimeTypeFromExtension(extension);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The type is null when the extension is unknown; the intent is still sent
						// with only the file URI.
						intent.setDataAndType(Uri.fromFile(file), type);
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							new AlertDialog.Builder(activity).setTitle(
									ApplicationUtils.getResId("string", "browser_Main_VndErrorTitle", activity.getPackageName()))
									.setMessage(
											String.format(activity
													.getString(ApplicationUtils.getResId("string", "browser_Main_VndErrorMessage", activity.getPackageName())),
													item.getFilePath()))
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// intentionally left blank
												}
											}).setCancelable(true).create().show();
						}
					}
				}
			}
		});
		
		return view;
	}

}
