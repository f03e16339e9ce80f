/*
 * Adapter for the list of finished downloads, where each row is a DownloadedItemView bound to one
 * GameObject. The install button opens the downloaded file, and the delete button asks for
 * confirmation first. A confirmed delete removes the file, its GameDB row and its
 * Common.downloadObjects entry, then drops the item from the adapter by position. It then clicks
 * the refresh button passed to the constructor. Both actions first check the SD card and, if it is
 * unavailable, stop with a long toast.
 */
package com.privaria.project.browser.games.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.project.browser.download.DownloadBaseAdapter;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.download.Utils;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser.utils.FileOpener;

import java.io.File;
import java.util.List;

public class DownloadedListAdapter extends DownloadBaseAdapter{
	public static final String TAG = DownloadedListAdapter.class.getSimpleName();
	private GameDB gameDb;
	private Context context;
	private Button refreshButton;
	

	@Override
	public void bindView(View view, Context context, int index, Object value,
			boolean currentClicked) {
		bindItemView(view, context, index,(GameObject) value, currentClicked);
	}

	@Override
	public View newView(View view, Object value) {
		return createItemView(view, (GameObject) value);
	}

	
	public DownloadedListAdapter(Context c, List<GameObject> items, Button b) {
		super(c,items);
		this.context = c;
		gameDb = new GameDB(context);
		// Kept for the delete flow, which fires its click after removing an item.
		refreshButton = b;
	}
	public void bindItemView(View view, Context context, int index,
			GameObject g, boolean currentClicked) {
		DownloadedItemView itemView = (DownloadedItemView) view;
		itemView.showItem(g);
		// The listeners capture this index and object, so a click acts on the row as it was when
		// last bound.
		itemView.setDeleteListener(createDeleteListener(index, g));
		itemView.setInstallListener(createInstallListener(index, g));
	}

	/**
	 * Returns a fresh DownloadedItemView on every call and reads neither argument.
	 */
	public View createItemView
	(View view, GameObject g) {
		return new DownloadedItemView(context);
	}

	public View.OnClickListener createInstallListener(final int position, final GameObject gameObject) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if(!Utils.checkSdcardAvailable()) {
					Toast.makeText(context, "SD卡不可用，请稍后再试", Toast.LENGTH_LONG).show();
					return ;
				}
				if(gameObject!=null) {
					String downloadPath = gameObject.getDownloadpath();
					try {
						// Opens the file at the stored download path. Any exception is logged with
						// the game's name and printed rather than passed on.
						FileOpener.openFile(downloadPath,context,0.0);
					}catch(Exception e) {
						Log.d(TAG, "install "+gameObject.getName()+"wrongs");
						e.printStackTrace();
					}				
				}	
			}
		};
	}

	

	public View.OnClickListener createDeleteListener(final int position, final
			GameObject gameObject) {
		return new View.OnClickListener() {

			public void onClick(View v) {
				if(!Utils.checkSdcardAvailable()) {
					Toast.makeText(context, "SD卡不可用，请稍后再试", Toast.LENGTH_LONG).show();
					return ;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);	
				TextView content = new TextView(context);
				content.setText("\t您确定要删除“ "+gameObject.getName()+" ”吗 ?");
				content.setTextSize(16);
				content.setTextColor(Color.WHITE);
				builder.setTitle("提示");
				builder.setView(content);

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String downloadPath = gameObject.getDownloadpath();
						File toDelete = new File(downloadPath);
						if(toDelete.exists()) {
							// The file is removed only if present, but the database row and the
							// downloadObjects entry are removed either way.
							toDelete.delete();
						}
						gameDb.deleteById(gameObject.getId());
						Common.downloadObjects.remove(gameObject.getId());
						
						Toast.makeText(context, "已删除 “" + gameObject.getName() + "” ", Toast.LENGTH_LONG).show();
						// Removes the item at the position captured when the row was bound.
						deleteSourceByIndex(position);
						// use refresh button for refreshing view
						refreshButton.performClick();
					}
				});

                builder.setNegativeButton("取消", null);
                builder.show();       
			}
		};

	}
	
	

}
