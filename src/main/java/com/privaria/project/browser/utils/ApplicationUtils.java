/*
 * Static helpers: resource-id lookup by type and name through reflection, a foreground check
 * against running processes, a version code lookup, a yes/no dialog, clipboard copy with a toast,
 * and page sharing delegated to ConnectionFactory.
 */
package com.privaria.project.browser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.util.List;

/**
 * 应用公共方法
 */
public class ApplicationUtils {

	/**
	 * 按类型与名称取资源id, 资源不存在时返回null
	 */
	public static Integer getResId(String type, String name, String packageName) {
		try {
			// For example, type "layout" and name "main" read the static int field main of the
			// class packageName + ".R$layout". getInt(null) works because the field is static, and
			// any failure yields null.
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that case counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a process whose name equals the package name counts. App processes with other
			// names are not considered.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static int getApplicationVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// -1 signals that the app's own package could not be found.
			return -1;
		}
	}

	public static void showYesNoDialog(Context context, int icon, int title, int message,
			DialogInterface.OnClickListener onYes) {
		// The caller's listener handles yes, while no only dismisses the dialog. Tapping outside
		// or pressing back also dismisses it, because it is cancelable.
		new AlertDialog.Builder(context).setCancelable(true).setIcon(icon).setTitle(title)
				.setMessage(message).setInverseBackgroundForced(true)
				.setPositiveButton(android.R.string.yes, onYes)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public static void copyTextToClipboard(Context context, String text, String toastMessage) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses ClipboardManager.setText, which replaces the clipboard with plain text, before
		// showing the toast.
		clipboard.setText(text);
		Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
	}

	public static void sharePage(Activity activity, String title, String url) {
		// Note the argument order: ConnectionFactory.share receives the url before the title.
		ConnectionFactory.share(activity, url, title);
	}
}
