/*
 * Shows the open browser tabs as a full-screen cover flow of thumbnails, built from the shared
 * static lists in Common. Tapping a thumbnail dismisses the dialog and switches the activity to
 * that tab's web view or main page. Long-pressing any thumbnail but the first plays a removal
 * animation; when it ends, a handler message removes the tab at Common.currentTabIndex from
 * Common, the activity and the adapter. The add button opens a new tab while fewer than nine
 * exist. onCreate must run before updateCount or refreshCoverFlow, because it creates countView
 * and the adapter.
 */
package com.privaria.project.browser.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privaria.project.browser.adapters.CoverFlowAdapter;
import com.privaria.project.browser.gamelist.BitmapHolder;
import com.privaria.project.browser.gamelist.CachedBitmap;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.AnimationProvider;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen tab switcher. Tab index i in Common.tabList, Common.tabPageIndexes and the cover flow
 * matches flipper child and web view i + 1 in the activity.
 */
public class WindowsDialog extends Dialog {

	private boolean enabled = true;
	private boolean busy = false;

	/**
	 * Shows the number of open tabs; it is assigned in onCreate, so updateCount can only be called
	 * after that.
	 */
	private MyImageButton countView;
	MainActivity activity;

	private CoverFlow coverFlow;

	/**
	 * Built once by loadCoverItems, in tabList order, and handed to the adapter; later changes go
	 * to the adapter directly.
	 */
	private List<CachedBitmap> coverItems;

	private CoverFlowAdapter adapter;

	/**
	 * Loaded in onCreate; its end listener is what triggers the actual tab removal.
	 */
	private Animation removeAnimation;

	public WindowsDialog(MainActivity activity) {

		super(activity, android.R.style.Theme);

		setOwnerActivity(activity);

		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ApplicationUtils.getResId("layout", "browser_windowsdialog", activity.getPackageName()));

		ImageButton addCount = (ImageButton) findViewById(ApplicationUtils.getResId("id", "browser_add", activity.getPackageName()));

		countView = (MyImageButton) findViewById(ApplicationUtils.getResId("id", "browser_count", activity.getPackageName()));
		// set the icon
		countView.setIconResource(ApplicationUtils.getResId("drawable", "browser_windowspage", activity.getPackageName()));
		// set the size of the label text
		countView.setLabelSize(20);
		// set the actual text that will appear in the label.
		updateCount(Common.tabList.size());
		// The label margins depend on screen width in pixels: below 480 gives 14/16, exactly 480
		// gives 22/26, and above gives 30/36. A 720-pixel-wide screen therefore gets a left margin
		// of 30 and a top margin of 36.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (activity.getResources().getDisplayMetrics().widthPixels < 480) {
			params.setMargins(14, 16, 0, 0);
		} else if (activity.getResources().getDisplayMetrics().widthPixels == 480) {
			params.setMargins(22, 26, 0, 0);
		} else if (activity.getResources().getDisplayMetrics().widthPixels > 480) {
			params.setMargins(30, 36, 0, 0);
		}

		removeAnimation = AnimationUtils.loadAnimation(activity, ApplicationUtils.getResId("anim", "browser_removeview", activity.getPackageName()));
		removeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting through the handler makes removeWindow run on a later loop pass, after
				// this callback has returned, instead of inside the animation callback.
				handler.sendEmptyMessageDelayed(0, 0);
			}
		});

		countView.setLabelLayoutParams(params);

		addCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With nine tabs open, only a toast is shown and no tab is added.
				if (Common.tabList.size() < 9) {

					// The new tab takes the next free index. With 3 tabs, currentTabIndex becomes 3.
					Common.currentTabIndex = Common.tabList.size();
					activity.dismissWindowsDialog();
					activity.addTab(false, activity.getTabFlipper().getChildCount() - 1);
					// The count passed is the tabList size plus one, so it includes the tab just
					// requested.
					activity.updateWindowCount(Common.tabList.size() + 1);
					activity.showMainPage(2);
				} else {
					Toast.makeText(activity, "最多新建9个窗口", 10).show();
				}

			}
		});

		countView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				activity.dismissWindowsDialog();

			}
		});

		initCoverFlow();

	}

	/**
	 * Removes tab i from every parallel structure: titleMap, the activity's flipper and web views,
	 * tabList, tabPageIndexes and the adapter. It then refreshes both counters and clamps
	 * currentTabIndex. The handler calls it once the removal animation finishes.
	 */
	public void removeWindow(int i) {

		// Only when tab i has a title are the later titleMap entries copied down one key, so
		// titles follow their tabs' new positions.
		if (Common.titleMap.get(i) != null) {
			Common.titleMap.remove(i);
			for (int j = i; j< Common.titleMap.size(); j ++) {
				Common.titleMap.put(j, Common.titleMap.get(j + 1));
			}
		}

		activity.removeTab(i + 1);

		Common.tabList.remove(i);

		// tabPageIndexes is removed at the same index so it stays in step with tabList.
		Common.tabPageIndexes.remove(i);
		
		Log.d("ccccccccccc","size=="+Common.titleMap.size());
		
		// The adapter drops its cached view at the same index, and notifyDataSetChanged makes the
		// cover flow redraw without it.
		adapter.removeView(i);

		adapter.notifyDataSetChanged();

		updateCount(Common.tabList.size());

		activity.updateWindowCount(Common.tabList.size());

		// Removing the last tab would leave currentTabIndex past the end. With 4 tabs and index 3
		// removed, it drops to 2.
		if (Common.currentTabIndex >= Common.tabList.size()) {
			Common.currentTabIndex = Common.tabList.size() - 1;
		}

	}

	public void updateCount(int number) {
		countView.setLabel(new Integer(number).toString());
	}

	/**
	 * Makes one CachedBitmap per tab from its bitmap, labelled with the tab's index.
	 */
	public void loadCoverItems() {
		coverItems = new ArrayList<CachedBitmap>();

		for (int i = 0; i < Common.tabList.size(); i++) {

			if (Common.tabList.get(i) == null) {
				Log.d("++++++++++", "第" + i + "窗");
			}

			coverItems.add(new CachedBitmap(Common.tabList.get(i).getBitmap(),
					"第" + i + "窗"));
		}
	}

	/**
	 * Brings the adapter back in line with tabList when the dialog is shown again. If the adapter
	 * holds fewer items, the missing ones are appended; otherwise only the current tab's thumbnail
	 * is rebuilt. The adapter must exist, so onCreate must already have run.
	 */
	public void refreshCoverFlow() {

		// A shorter adapter means tabs were added at the end, so only their bitmaps are appended.
		if (adapter.getCount() < Common.tabList.size()) {

			// With 3 adapter items and 5 tabs, the loop adds tab 3 and the following lines add tab
			// 4, giving 5 items.
			for (int i = adapter.getCount(); i < Common.tabList.size() - 1; i++) {
				adapter.addView(Common.tabList.get(i).getBitmap());
			}
			BitmapHolder lastTab = Common.tabList.get(Common.tabList.size() - 1);

			adapter.addView(lastTab.getBitmap());
			adapter.notifyDataSetChanged();

			coverFlow.setSelection(Common.currentTabIndex);

			updateCount(Common.tabList.size());
		} else {

			// currentTabIndex must be a valid tabList index here.
			BitmapHolder tab = Common.tabList.get(Common.currentTabIndex);

			ImageView imageView = new ImageView(activity);

			imageView.setImageDrawable(tab.getBitmap());

			// View does not override equals, so this compares references; a newly created
			// ImageView never matches the cached view.
			if (!imageView.equals(adapter.getCachedView(Common.currentTabIndex))) {

				adapter.replaceView(imageView, Common.currentTabIndex);
				adapter.notifyDataSetChanged();

				coverFlow.setSelection(Common.currentTabIndex);
			}
		}

	}

	private void initCoverFlow() {
		coverFlow = (CoverFlow) this.findViewById(ApplicationUtils.getResId("id",
				"browser_home_recommend", activity.getPackageName()));

		loadCoverItems();

		adapter = new CoverFlowAdapter(activity, coverItems);

		coverFlow.setAdapter(adapter);

		// The cover flow always opens on the first tab, whatever tab is current.
		coverFlow.setSelection(0);
		coverFlow.clearFocus();

		coverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The handler reads currentTabIndex when the animation ends, so it has to be set
				// here before the animation starts.
				Common.currentTabIndex = position;
				animateRemove(Common.currentTabIndex, view);

				return true;

			}
		});

		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 显示选中的窗口
				activity.dismissWindowsDialog();
				showWindow(position);

			}
		});

	}

	public void animateRemove(final int position, final View view) {

		// The first tab cannot be removed through a long press, so the tab list never becomes
		// empty this way.
		if ((position > 0)) {

			// A fixed one-second duration overrides whatever the animation resource sets.
			removeAnimation.setDuration(1000);
			view.startAnimation(removeAnimation);

		} else {
			Toast.makeText(activity, "不可删除", 10).show();
		}

	}

	/**
	 * Bound to the looper of the thread that constructs the dialog. The message carries no data:
	 * the tab to remove is read from currentTabIndex when the message is delivered.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			removeWindow(Common.currentTabIndex);

		}
	};

	/**
	 * Makes tab i current, then either shows the main page or switches the flipper and current web
	 * view to that tab, and finally syncs the activity with it.
	 */
	private void showWindow(int i) {
		activity.getTabFlipper().setInAnimation(
				AnimationProvider.getInstance().getTabInAnimation());
		activity.getTabFlipper().setOutAnimation(
				AnimationProvider.getInstance().getTabOutAnimation());

		Common.currentTabIndex = i;

		// Both branches do the same work and differ only in where the log call sits.
		if (i == 0) {
			// When the tab's tabPageIndexes entry is positive, the main page is shown instead of switching
			// to its web view.
			if (Common.tabPageIndexes.get(Common.currentTabIndex) > 0) {
				activity.showMainPage(1);
			} else {

				// The current web view is replaced only when it differs, and before
				// syncWithCurrentTab runs, so the sync sees the selected tab.
				if (activity.getCurrentWebView() != activity
						.getWebViews().get(Common.currentTabIndex + 1)) {
					Log.d("**********", "*********" + Common.currentTabIndex);
					activity.setCurrentWebView(activity
							.getWebViews().get(Common.currentTabIndex + 1));
				}

				// postInvalidate asks for a redraw after the displayed child changes.
				activity.getTabFlipper().setDisplayedChild(Common.currentTabIndex + 1);
				activity.getTabFlipper().postInvalidate();

				activity.syncWithCurrentTab();
			}
		} else {

			if (Common.tabPageIndexes.get(Common.currentTabIndex) > 0) {
				activity.showMainPage(1);
			} else {

				if (activity.getCurrentWebView() != activity
						.getWebViews().get(Common.currentTabIndex + 1)) {

					activity.setCurrentWebView(activity
							.getWebViews().get(Common.currentTabIndex + 1));
					Log.d("**********", "*********" + Common.currentTabIndex);
				}

				activity.getTabFlipper().setDisplayedChild(Common.currentTabIndex + 1);
				activity.getTabFlipper().postInvalidate();

				activity.syncWithCurrentTab();
			}

		}
	}

}
