/*
 * Lists the URLs kept in a MobileViewStore and lets the user add one, delete one from a row's
 * context menu, or clear them all. The store is opened in onCreate and closed in onDestroy, so
 * every handler in between relies on it being open. Each change to the store is followed by
 * clearing the BrowserManager mobile view cache and calling loadList, which queries a fresh cursor
 * and rebuilds the adapter, so both the cache and the list reflect the new contents.
 */
package com.privaria.project.browser.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;

import com.privaria.project.browser.gamelist.MobileViewStore;
import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.ui.activities.base.BaseListActivity;
import com.privaria.project.browser.utils.ApplicationUtils;

public class MobileViewListActivity extends BaseListActivity {

	private MobileViewStore store;

	private SimpleCursorAdapter listAdapter;

	private Cursor cursor;

	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		packageName = getPackageName();

		setContentView(ApplicationUtils.getResId("layout", "browser_mobile_view_list_activity", packageName));
		setTitle(ApplicationUtils.getResId("string", "browser_", packageName));

		store = new MobileViewStore(this);
		store.open();
		
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		
		loadList();
	}

	@Override
	protected void onDestroy() {
		store.close();
		// Closes only the cursor from the latest loadList; earlier ones were handed to
		// startManagingCursor.
		cursor.close();
		super.onDestroy();
	}

	private void loadList() {
		cursor = store.getAllMobileViews();
		// Ties the cursor to the activity lifecycle, so the activity deactivates and requeries it
		// as it stops and restarts.
		startManagingCursor(cursor);
		// Only the url column is shown, bound to the row's title view; SimpleCursorAdapter also
		// needs the cursor's _id column, which supplies the row ids used for deletion.
		String[] columns = new String[] { "url" };
		int[] viewIds = new int[] { ApplicationUtils.getResId("id", "browser_MobileViewListRow_Title", packageName) };

		listAdapter = new SimpleCursorAdapter(this, ApplicationUtils.getResId("layout", "browser_mobile_view_list_row", packageName),
				cursor, columns, viewIds);
		setListAdapter(listAdapter);
		// Replays the row animation each time the list is rebuilt.
		startListAnimation();
	}
	
	private void startListAnimation() {
        // Passing true makes both animations share one interpolator.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        // Each row starts one of its own heights above its place and slides down while fading in.
        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        // The delay is a fraction of the 100 ms duration, so each row starts 0.5 × 100 = 50 ms
        // after the one before it.
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        getListView().setLayoutAnimation(controller);
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The row id comes from the cursor's _id column; -1 means no row, so the header is left
        // out.
        long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
        if (id != -1) {
            menu.setHeaderTitle(store.getMobileViewUrl(id));
        }
        // Item id 11 is the one onContextItemSelected matches to delete the row.
        menu.add(0, 11, 0, ApplicationUtils.getResId("string", "browser_Commons_Delete", packageName));
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		boolean handled = true;
		switch (item.getItemId()) {
		case 11:
			// menuInfo.id is the same store row id used for the header title above.
			store.deleteMobileView(menuInfo.id);
			BrowserManager.getInstance().clearMobileViewCache();
			loadList();
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Ids 1 and 2 are matched in onMenuItemSelected to open the add dialog and the clear
		// confirmation.
		menu.add(Menu.NONE, 1, Menu.NONE, ApplicationUtils.getResId("string", "browser_Commons_Add", packageName)).setIcon(ApplicationUtils.getResId("drawable", "browser_ic_menu_add", packageName));
		menu.add(Menu.NONE, 2, Menu.NONE, ApplicationUtils.getResId("string", "browser_", packageName)).setIcon(ApplicationUtils.getResId("drawable", "browser_", packageName));

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case 1:
			showAddDialog();
			break;
		case 2:
			showClearConfirm();
			break;
		default:
			handled = super.onMenuItemSelected(featureId, item);
		}

		return handled;
	}

	private void addMobileView(String url) {
		store.insertMobileView(url);
		BrowserManager.getInstance().clearMobileViewCache();
		loadList();
	}

	private void showAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_input_add);
		builder.setTitle(getResources().getString(ApplicationUtils.getResId("string", "browser_MobileViewListActivity_AddMessage", packageName)));
		builder.setInverseBackgroundForced(true);
		// Declared final so the positive button's listener can read its text after the dialog
		// closes.
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		builder.setView(editText);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(ApplicationUtils.getResId("string", "browser_Commons_Ok", packageName)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The typed text goes to the store as is.
						addMobileView(editText.getText().toString());
					}
				});
		builder.setNegativeButton(getResources().getString(ApplicationUtils.getResId("string", "browser_Commons_Cancel", packageName)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void clearAll() {
		store.clearMobileViews();
		BrowserManager.getInstance().clearMobileViewCache();
		loadList();
	}

	private void showClearConfirm() {
		ApplicationUtils.showYesNoDialog(this, android.R.drawable.ic_dialog_alert, ApplicationUtils.getResId("string", "browser_MobileViewListActivity_ClearMessage", packageName),
				ApplicationUtils.getResId("string", "browser_Commons_Message", packageName), new DialogInterface.OnClickListener() {
					// The listener given here clears every stored entry.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						clearAll();
					}
				});
	}

}
