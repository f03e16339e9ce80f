/*
 * Screen with two tabs listing games from GameDB: downloaded (mode 1) and downloading (mode 2).
 * Each tab button rebuilds the list adapter from the database. A receiver, registered between
 * onStart and onStop, takes status_change broadcasts and either updates the matching row's
 * progress or removes finished rows; once the list empties, it switches to the downloaded tab
 * after three seconds. Taps and long presses on downloading rows send pause, resume or cancel
 * commands to DownloadService. D-pad keys move a focus index over the list (0) and the two buttons
 * (1, 2).
 */
package com.privaria.project.browser.games.download;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.download.DownloadBaseAdapter;
import com.privaria.project.browser.download.DownloadService;
import com.privaria.project.browser.download.DownloadStatus;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	private Context appContext;

	private String packageName;

	private ArrayList<GameObject> downloadedList;
	
	private ArrayList<GameObject> downloadingList;

	/**
	 * Set to 1 by showDownloaded and to 2 by showDownloading; the key, click, resume and broadcast
	 * handlers all branch on it.
	 */
	private int mode = 1;

	private GameDB gameDb;

	private Button downloadedButton;
	
	private Button downloadingButton;

	private ListView listView;

	private DownloadedListAdapter downloadedAdapter = null;
	
	private DownloadingListAdapter downloadingAdapter = null;
	
	private Handler handler = new Handler();

	/**
	 * Clicks the button instead of calling showDownloaded, so the listener's focusedTab and
	 * focusability updates run too.
	 */
	private Runnable downloadedClickRunnable = new Runnable() {
		@Override
		public void run() {
			downloadedButton.performClick();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("title");
		packageName = this.getPackageName();
		setContentView(ApplicationUtils.getResId("layout","browser_download_activity_view", packageName));
		appContext = getApplicationContext();
		initViews();
		// Value 1 opens the downloaded tab; 2, any other value, or a missing extra opens the
		// downloading tab.
		int downloadStatus = getIntent().getIntExtra("DownloadActivity_DOWNLOADSTATUSKEY", 2);
		switch (downloadStatus) {
		case 1:
			downloadedButton.performClick();
			break;
		case 2:
			downloadingButton.performClick();
			break;
		default :
			// 如果没指定，默认显示下载中的
			downloadingButton.performClick();
			break;
		}

	}

	private void initViews () {
		gameDb = new GameDB(this);
		downloadedButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_downloaded_btn", appContext.getPackageName()));
		downloadedButton.setOnClickListener(createDownloadedClickListener());
		downloadingButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_downloading_btn", appContext.getPackageName()));
		downloadingButton.setOnClickListener(createDownloadingClickListener());
		listView = (ListView) findViewById(ApplicationUtils.getResId("id", "browser_download_listview", appContext.getPackageName()));
		listView.setItemsCanFocus(true);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		// The array index equals the focusedTab value: 0 is the list, 1 the downloaded button, 2
		// the downloading button.
		tabViews[0] = listView;
		tabViews[1] = downloadedButton;
		tabViews[2] = downloadingButton;
	}

	private View.OnClickListener createDownloadedClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is not focusable on the downloaded tab, where taps and long presses do
				// nothing.
				focusedTab = 1;
				listView.setFocusable(false);
				showDownloaded();
			}
		};
	}

	/**
	 * Field initializers run before onCreate, so the array exists when initViews fills it, even
	 * though it is declared below its first use.
	 */
	private View[] tabViews = new View[3];
	private int focusedTab = 0;

	/**
	 * Focus moves and, for a button, a click follows, so moving focus onto a tab also switches to
	 * it.
	 */
	private void focusTab(int tab) {
		tabViews[tab].requestFocus();
		if (tabViews[tab] instanceof Button) {
			((Button)tabViews[tab]).performClick();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass handles the key first; its result is returned only when none of the tab
		// moves below applies.
		boolean rv = super.onKeyDown(keyCode, event);
		switch (keyCode) {
			// Up from either button sends focus back to the list.
			case KeyEvent.KEYCODE_DPAD_UP : {
				if (focusedTab > 0) {
					focusedTab = 0;
					focusTab(focusedTab);
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN : {
				// Down from the list goes to the current mode's button, e.g. mode 2 focuses and
				// clicks the downloading button.
				if (focusedTab == 0) {
					focusedTab = mode;
					focusTab(focusedTab);
					return true;
				}
				break;
			}
			// Left moves to the downloaded button from the downloading button, or from the list
			// while downloading is shown.
			case KeyEvent.KEYCODE_DPAD_LEFT : {
				if (focusedTab == 2) {
					focusedTab = 1;
					focusTab(focusedTab);
					return true;
				}
				else if (focusedTab == 0 && mode == 2) {
					focusedTab = 1;
					focusTab(focusedTab);
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT : {
				// Right moves to the downloading button from the downloaded button, or from the
				// list while downloaded is shown.
				if (focusedTab == 1) {
					focusedTab = 2;
					focusTab(focusedTab);
					return true;
				}
				else if (focusedTab == 0 && mode == 1) {
					focusedTab = 2;
					focusTab(focusedTab);
					return true;
				}
				break;
			}
		}
		return rv;
	}

	private void showDownloaded () {
		downloadedButton.setBackgroundResource(
				ApplicationUtils.getResId("drawable", "browser_downloaded_clicked", packageName));
		downloadingButton.setBackgroundResource(
				ApplicationUtils.getResId("drawable","browser_downloading_btn", packageName));
		mode = 1;
		// Reads the database again on every switch; a null result is passed to the adapter as is.
		downloadedList = gameDb.getAllDownloaded();
		int downloadedCount = 0;
		if(null != downloadedList){
			downloadedCount = downloadedList.size();
		}
		downloadedAdapter = new DownloadedListAdapter(
				DownloadActivity.this, downloadedList, downloadedButton);
		listView.setAdapter(downloadedAdapter);
		// A fresh adapter is built each time, so the observer is attached to the new one; it
		// clears list focus whenever the data changes.
		downloadedAdapter.registerDataSetObserver(dataSetObserver);
	}

	DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			listView.clearFocus();
		}

	};

	private View.OnClickListener createDownloadingClickListener () {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusedTab = 2;
				// The list is focusable only here, so rows can be reached to pause, resume or
				// cancel.
				listView.setFocusable(true);
				showDownloading();
			}
		};
	}

	private void showDownloading () {
		downloadedButton.setBackgroundResource(
				ApplicationUtils.getResId("drawable", "browser_downloaded_btn", packageName));
		downloadingButton.setBackgroundResource(
				ApplicationUtils.getResId("drawable","browser_downloading_clicked", packageName));
		
		mode = 2;
		refreshDownloading();
	}

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing track_id or percent falls back to -1, and a missing status falls back to
			// DOWNLOAD_ING.
			int track_id = intent.getIntExtra("track_id", -1);
			int easyGameId = intent.getIntExtra("easyGameId", 0);
			int status = intent.getIntExtra("download_status", DownloadService.DOWNLOAD_ING);
			int percent = intent.getIntExtra("download_percent", -1);
			long fileSize = intent.getLongExtra("download_file_size", 0);
			DebugLog.log(true, "DownloadActivity", "接收到下载进度的广播,进度为: " + percent + " fileSize: " + fileSize);

			// Broadcasts are ignored unless the downloading tab is shown with an adapter.
			if (mode != 2 || downloadingAdapter == null) return;

			// idToPosition maps a track id to a row index; the null check skips unknown ids and
			// avoids unboxing null on the next line.
			if (downloadingAdapter.idToPosition.get(track_id) == null) return;

			int position = downloadingAdapter.idToPosition.get(track_id);

			// A removed row's id keeps its old position, which may now hold another game.
			if (position >= downloadingList.size() || downloadingList.get(position).getId() != track_id) return;

			// On completion the row is removed and the list redrawn instead of updating its
			// progress.
			if (status == DownloadService.DOWNLOAD_COMPLETED) {
				// 下载完成，从downloadingList中删除
				try {
					downloadingList.remove(position);
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				// When the last row finishes, the downloaded tab is clicked 3000 ms later, unless
				// onPause removes the post first.
				if (downloadingList.size() == 0) {
					downloadingAdapter.notifyDataSetChanged();
					// 切换到downloaded页
					handler.postDelayed(downloadedClickRunnable, 3000);
				} else {
					downloadingAdapter.notifyDataSetChanged();
				}
			} else {
				DownloadStatus st = new DownloadStatus();
				st.progress = percent;
				st.status = status;
				st.fileSize = fileSize;
				// The status is stored by row position before the view checks below, so it is kept
				// even when they return early.
				downloadingAdapter.statusMap.put(position, st);

				DownloadBaseAdapter.ViewHolder holder = downloadingAdapter.getViewHolder(position);
				// With no holder for the row or a negative status, only the stored status changes.
				if (holder == null || status < 0) return;

				DownloadingItemView itemView = (DownloadingItemView)holder.view;
				itemView.updateProgress(percent, status, fileSize);

				// set downloadStatus
				if (downloadingList != null && downloadingList.size() > 0) {
					try {
						GameObject game = downloadingList.get(position);
						if (game != null) {
							game.setDownloadstatus(status);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		// Receiving only between onStart and onStop means progress arrives while the screen is
		// visible.
		filter.addAction("status_change");
		registerReceiver(statusReceiver, filter);
	}

	@Override
	protected void onPause() {
		// Drops a pending switch to the downloaded tab so it cannot fire after the user leaves the
		// screen.
		handler.removeCallbacks(downloadedClickRunnable);
		super.onPause();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(statusReceiver);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the current tab from the database to pick up changes made while away; on first
		// launch this repeats the load done by the click in onCreate, and this path registers no
		// observer.
		if (mode == 1) {
			downloadedList = gameDb.getAllDownloaded();
			downloadedAdapter = new DownloadedListAdapter(DownloadActivity.this, downloadedList, downloadedButton);
			listView.setAdapter(downloadedAdapter);
		} else {
			refreshDownloading();
		}
	}

	private void refreshDownloading() {
		// Replacing the adapter discards the previous one along with its position map and stored
		// statuses.
		downloadingList = gameDb.getDownloading();
		int downloadingCount = 0;
		
		if (null != downloadingList) {
			downloadingCount = downloadingList.size();
		}
		
		downloadingAdapter =  new DownloadingListAdapter(this, downloadingList);
		listView.setAdapter(downloadingAdapter);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Long press does nothing on the downloaded tab.
		if (mode == 1) {
		} else if (mode == 2) {
			final GameObject game = downloadingList.get(position);
			AlertDialog.Builder builder = null;
			if(game != null){
				builder = new AlertDialog.Builder(this);
				TextView tView = new TextView(appContext);
				tView.setText("\t您确定取消下载“ "+game.getName()+" ”吗 ?");
				tView.setTextSize(16);
				tView.setTextColor(Color.WHITE);
				builder.setTitle("提示");
				builder.setView(tView);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked when the button is pressed, since broadcasts may have emptied
						// the list while the dialog was open.
						if(downloadingList == null || downloadingList.size() < 1) return;
						GameObject downloadObj = game;
						// Setting canceled first makes applyDownloadAction take its cancel branch
						// and send the cancel command.
						downloadObj.setDownloadstatus(DownloadService.DOWNLOAD_CANCELED);
						// 取消下载
						applyDownloadAction(downloadObj);
						// Removed by object rather than by the long-pressed position, since rows
						// may have shifted while the dialog was open.
						downloadingList.remove(game);
						// Boxing the id selects remove(Object), so it matches by id value rather
						// than by index.
						Common.downloadObjects.remove(Integer.valueOf(game.getId()));
						downloadingAdapter.notifyDataSetChanged();
					}
				});
				
				builder.setNegativeButton("取消", null);
				
				builder.create().show();
			}
		}

		// The long press on the downloading tab is consumed, so no item click follows it.
		return mode == 2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// On the downloading tab, a tap toggles the row: a running download pauses and a paused
		// one resumes.
		if (mode == 1) {
		} else if (mode == 2 && downloadingList != null && downloadingList.size() > 0) {
			GameObject downloadObj = downloadingList.get(position);
			if (downloadObj != null) {
				applyDownloadAction(downloadObj);
			}
		}

	}
	
	/**
	* @param downloadObj
	*            用户点击时的下载对象
	*/
	private void applyDownloadAction(GameObject downloadObj){
		if(downloadObj == null) return;
		// The command is picked from the current status, and the status is then set locally to the
		// state the command leads to, so a second tap toggles back.
		int download_status = downloadObj.getDownloadstatus();
		int track_id = downloadObj.getId();
		DebugLog.log(true, "DownloadActivity", "now download state is :"+ download_status);
		switch (download_status) {
			case DownloadService.DOWNLOAD_PAUSED:
				// 恢复下载
				Intent resumeIntent = new Intent(this, DownloadService.class);
				resumeIntent.setAction("download_cmd_pause_resume_download");
				resumeIntent.putExtra("track_id", track_id);
				resumeIntent.putExtra("easyGameId", downloadObj.getEasyGameId());
				startService(resumeIntent);
				downloadObj.setDownloadstatus(DownloadService.DOWNLOAD_ING);
				break;
			case DownloadService.DOWNLOAD_ING:
				// 暂停下载
				Intent pauseIntent = new Intent(this, DownloadService.class);
				pauseIntent.setAction("download_cmd_pause_download");
				pauseIntent.putExtra("track_id", track_id);
				pauseIntent.putExtra("easyGameId", downloadObj.getEasyGameId());
				startService(pauseIntent);
				downloadObj.setDownloadstatus(DownloadService.DOWNLOAD_PAUSED);
				break;
			// Cancel leaves the status as it is; the long-press handler removes the row itself.
			case DownloadService.DOWNLOAD_CANCELED:
				// 取消下载
				Intent cancelIntent = new Intent(this, DownloadService.class);
				cancelIntent.setAction("download_cmd_cancel_download");
				cancelIntent.putExtra("track_id", track_id);
				cancelIntent.putExtra("easyGameId", downloadObj.getEasyGameId());
				startService(cancelIntent);
				break;
			// Any other status sends no command.
			default:
				break;
		}
		
	}

}
