/*
 * Row view for a finished download that shows the game's name and has install and delete buttons.
 * The caller supplies both click handlers. A row built in code inflates its layout in the
 * constructor and then binds the child views, while a row inflated from XML binds them in
 * onFinishInflate. Child views are found through ids from ApplicationUtils.getResId. bindViews
 * must run before showItem or either listener setter, or those fields are still null.
 */
package com.privaria.project.browser.games.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.utils.ApplicationUtils;

public class DownloadedItemView extends RelativeLayout {
	private Context context;
	private LayoutInflater inflater;
	private TextView titleView;
	private Button installButton, deleteButton;

	public DownloadedItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DownloadedItemView(Context context, AttributeSet attrs) {
		// Does no inflation here; binding waits for onFinishInflate.
		super(context, attrs);
		this.context = context;
	}

	private void initView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(
				ApplicationUtils.getResId("layout", "browser_downloaded_item_view",
						context.getPackageName()), null);
		// The inflated layout becomes this view's only child, so findViewById in bindViews
		// searches inside it.
		addView(v);
		bindViews();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		bindViews();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_title",
				context.getPackageName()));

		installButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_install_btn",
				context.getPackageName()));
		deleteButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_delete_btn",
				context.getPackageName()));

	}

	public void showItem(GameObject g) {
		titleView.setText(g.getName());

	}

	public void setDeleteListener(View.OnClickListener listener) {
		deleteButton.setOnClickListener(listener);
	}

	public void setInstallListener(View.OnClickListener listener) {
		installButton.setOnClickListener(listener);
	}
}
