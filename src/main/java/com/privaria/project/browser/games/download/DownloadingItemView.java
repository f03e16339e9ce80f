/*
 * Row view for an in-progress download. It shows the title, a formatted size, a percentage or
 * status label, a progress bar out of 100, and a pause or start icon. bindGameObject fills a row
 * from a GameObject, and updateStatus and updateProgress refresh it from a DownloadStatus or raw
 * values. All three clamp negative progress to 0 and pass the status through getStatusText, which
 * also swaps the icon. Only the one-argument constructor inflates and binds the child views.
 */
package com.privaria.project.browser.games.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.project.browser.download.DownloadService;
import com.privaria.project.browser.download.DownloadStatus;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.utils.ApplicationUtils;

public class DownloadingItemView extends RelativeLayout {
	private TextView titleView;
	private TextView sizeView;
	private TextView statusView;
	private ProgressBar progressBar;
	private ImageView stateIcon;
	private Context context;
	private LayoutInflater inflater;

	public DownloadingItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DownloadingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width fills the parent and height wraps the content, with margins of 5 pixels on every
		// side.
		params.setMargins(5, 5, 5, 5);

		View v = inflater.inflate(
				ApplicationUtils.getResId("layout", "browser_downloading_item_view",
						context.getPackageName()), null);
		addView(v, params);
		bindViews();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_title",
				context.getPackageName()));

		sizeView = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_size",
				context.getPackageName()));
		statusView = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_say",
				context.getPackageName()));
		stateIcon = (ImageView) findViewById(ApplicationUtils.getResId("id", "browser_downloadState",
				context.getPackageName()));
		progressBar = (ProgressBar) findViewById(ApplicationUtils.getResId("id",
				"browser_download_progressbar", context.getPackageName()));
		// Every progress value given to the bar is a percentage against this maximum.
		progressBar.setMax(100);
	}

	public void updateProgress(int prog, int stat, long fSize) {
		int progress = prog;

		if (progress < 0) {
			progress = 0;
		}

		progressBar.setProgress(progress);
		statusView.setText(getStatusText(stat, progress));
		sizeView.setText(formatSize(fSize));
	}

	private CharSequence getStatusText(int status, int progress) {

		// The cap affects only the text, so 120 shows as 99%. The bar still receives the uncapped
		// value and clamps it to its maximum.
		if (progress > 100) {
			progress = 99;
		}

		getResources();
		CharSequence text = "";
		switch (status) {
		// Completed shows a fixed label and leaves the icon unchanged. Downloading sets the pause
		// icon, while error and paused set the start icon. Any other status yields empty text.
		case DownloadService.DOWNLOAD_COMPLETED:
			text = "已下载";
			break;
		case DownloadService.DOWNLOAD_ING:
			text = String.format("%1$s", progress) + "%";
			stateIcon.setImageResource(ApplicationUtils.getResId("drawable",
					"browser_download_pause_xml", context.getPackageName()));
			break;
		case DownloadService.DOWNLOAD_ERROR:
			text = String.format("%1$s", progress) + "%";
			stateIcon.setImageResource(ApplicationUtils.getResId("drawable",
					"browser_download_start_xml", context.getPackageName()));
			break;
		case DownloadService.DOWNLOAD_PAUSED:
			text = String.format("%1$s", progress) + "%";
			stateIcon.setImageResource(ApplicationUtils.getResId("drawable",
					"browser_download_start_xml", context.getPackageName()));
			break;
		default:
			break;
		}

		return text;
	}

	public String formatSize(long fileSize) {
		DebugLog.log(true, "DownloadingItemView", "getFileStr");
		String fileSizeString;
		// The thresholds are strict: 1572864 bytes gives 1.50M, 2048 gives 2.00KB, and exactly
		// 1024 stays in bytes as 1024.00B. String.format uses the default locale, so the decimal
		// separator can differ.
		if (fileSize > 1048576) {
			fileSizeString = String.format("%.2f", (double) fileSize / 1048576)
					+ "M";
		} else if (fileSize > 1024) {
			fileSizeString = String.format("%.2f", (double) fileSize / 1024)
					+ "KB";
		} else
			fileSizeString = String.format("%.2f", (double) fileSize) + "B";
		// A size of zero or below replaces the formatted text with the unknown-size string
		// resource.
		if (fileSize <= 0) {
			return context.getString(ApplicationUtils.getResId("string", "browser_unKnow_gameSize",
					context.getPackageName()));
		}
		return fileSizeString;
	}

	public void bindGameObject(GameObject g) {
		titleView.setText(g.getName());
		sizeView.setText(formatSize(g.getSize()));
		// Example: 512 of 2048 bytes gives 25. The division is done in double, so a size of 0
		// gives NaN, which casts to 0, or Infinity, which casts to Integer.MAX_VALUE and shows as
		// 99%.
		int progress = (int) (g.getDownloadedsize() * 100.0 / g.getSize());
		if (progress < 0) {
			progress = 0;
		}
		progressBar.setProgress(progress);
		statusView.setText(getStatusText(g.getDownloadstatus(), progress));

	}

	public void updateStatus(DownloadStatus s) {
		// Progress, status and size all come from the DownloadStatus and overwrite what
		// bindGameObject set.
		int progress = s.progress;
		DebugLog.log(true, "DownloadingItemView", "downloading updatestatus");
		if (progress < 0) {
			progress = 0;
		}
		progressBar.setProgress(progress);
		statusView.setText(getStatusText(s.status, progress));
		DebugLog.log(true, "DownloadingItemView", "status.fileSize: "
				+ s.fileSize);
		sizeView.setText(formatSize(s.fileSize));
	}

}
