/*
 * Gathers static helpers for the download feature: building progress and alert dialogs, formatting
 * byte counts, checking external storage, and managing one shared connection to DownloadService.
 * Binding starts the service, then binds a static DownloadServiceBinder that stores the remote
 * interface in sDownloadService once the connection arrives. downloadTrack forwards requests
 * through that interface, and unbindFromDownloadService tears everything down using the token
 * returned by the bind call. The binder, the interface and Common.currentIntent are static, so
 * every caller shares one connection.
 */
package com.privaria.project.browser.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;

import com.privaria.project.browser.utils.Common;

import java.io.File;

public class Utils {


	public static ProgressDialog getProgressDialog(Context activity, int msgId) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(msgId));
		// An indeterminate dialog shows a spinner with no percentage, because no progress value is
		// ever set on it.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	public static ProgressDialog getProgressDialog(Context activity, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	public static void showDialog(Context activity, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.create().show();
	}


	/**
	 * Checks only that a file of this name exists directly under the app cache directory. It does
	 * not check that the file is a readable bitmap.
	 */
	public static boolean bitmapIsCache(Context context, String fileName) {

		return (new File(new StringBuilder().append(
				context.getCacheDir().getAbsolutePath()).append("/")
				.append(fileName).toString())).exists();
	}

	public static Uri getUri(String uriStr) {
		return Uri.parse(uriStr);
	}

	/**
	 * Divides by 1024 or 1048576 and keeps two decimals, so 1536 gives "1.50KB" and 3145728 gives
	 * "3.00M". The tests use strict greater-than, so exactly 1048576 gives "1024.00KB" and exactly
	 * 1024 gives "1024.00B". String.format uses the default locale, so the decimal separator can
	 * vary.
	 */
	public static String toMKByte(long length) {
		String s;

		if (length > 0x100000L) {
			s = new StringBuilder().append(
					String.format("%.2f", new Object[] { Double
							.valueOf((double) length / (double) 0x100000L) }))
					.append("M").toString();
		} else if (length > 1024L) {
			s = new StringBuilder().append(
					String.format("%.2f", new Object[] { Double
							.valueOf((double) length / 1024D) })).append("KB")
					.toString();
		} else {
			s = new StringBuilder().append(
					String.format("%.2f", new Object[] { Double
							.valueOf((double) length) })).append("B")
					.toString();
		}
		return s;
	}

	/**
	 * Set asynchronously in onServiceConnected and cleared on disconnect or unbind. It is null
	 * until the binding actually connects.
	 */
	public static IMusicDownloadInterface sDownloadService = null;
	/**
	 * Replaced on every bind call; unbindFromDownloadService uses whichever binder was stored
	 * last.
	 */
	private static DownloadServiceBinder serviceBinder;




	public static void downloadTrack(int trackId, String trackUrl, int easyGameId) {
		// Before the service connects, the request is silently dropped. Remote failures are only
		// printed and are not passed back to the caller.
		try {
			if (sDownloadService != null)
				sDownloadService.downloadTrack(trackId, trackUrl, easyGameId);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	public static DownloadServiceToken bindToDownloadService(Context context) {
		return bindToDownloadService(context, null);
	}

	public static DownloadServiceToken bindToDownloadService(Context context,
			ServiceConnection callback) {
		DownloadServiceToken result = null;
		if (context != null) {
			// startService runs before the bind, and the bind uses flag 0, so the service keeps
			// running on its own after unbinding until it is explicitly stopped.
			ContextWrapper cw = new ContextWrapper(context);
			Common.currentIntent = new Intent(cw, DownloadService.class);
			cw.startService(Common.currentIntent);
			serviceBinder = new DownloadServiceBinder(callback);
			// A token is returned only if binding succeeded; otherwise the result is null and
			// callers cannot unbind later.
			if (cw.bindService(Common.currentIntent, serviceBinder, 0)) {
				result = new DownloadServiceToken(cw);
			}
		}
		return result;
	}

	private static class DownloadServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		DownloadServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Publishes the interface before the optional callback runs, so the callback can
			// already use downloadTrack.
			sDownloadService = IMusicDownloadInterface.Stub
					.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			sDownloadService = null;
		}
	}

	/**
	 * Carries the context wrapper that made the binding, because unbindService must be called on
	 * that same context.
	 */
	public static class DownloadServiceToken {
		ContextWrapper mWrappedContext;


		DownloadServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

    public static class ServiceToken {
        ContextWrapper mWrappedContext;
        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }
	public static void unbindFromDownloadService(DownloadServiceToken token) {

		if (token != null) {
			ContextWrapper cw = token.mWrappedContext;
			// Unbinds, stops the service, clears the interface and then ends the current process,
			// so nothing after this call in the app keeps running.
			if (serviceBinder != null) {
				cw.unbindService(serviceBinder);

				Intent intent = new Intent();
				intent.setClass(cw, DownloadService.class);
				cw.stopService(intent);

				sDownloadService = null;
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	public static boolean checkSdcardAvailable() {
		String status = Environment.getExternalStorageState();
		boolean isOk = false;
		// Read-only media also counts as available, so a true result does not guarantee that the
		// storage is writable.
		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			isOk = true;
		}
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			isOk = true;
		}

		return isOk;
	}

	// requires at least 20 MB of free external storage
	public static boolean haveDownloadSize() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		StatFs fs = new StatFs(path);
		long count = fs.getAvailableBlocks();
		long size = fs.getBlockSize();
		// The two subtractions add up to 20 MB: 10485760 plus 10485760 equals 20971520 bytes. For
		// example, 5120 free blocks of 4096 bytes give exactly 20971520 bytes, which passes.
		if ((size * count) - 10485760L - 10
				* 1024L * 1024L >= 0) {
			return true;
		} else {
			return false;
		}
	}
}
