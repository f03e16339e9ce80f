/*
 * Service that, on each start command, checks an image cache folder on external storage on a
 * background thread, deletes the whole folder when its top-level files together exceed 5 MB, and
 * then stops itself.
 */
package com.privaria.project.browser.games;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.privaria.project.browser.download.Utils;

import java.io.File;

public class ClearCacheService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.err.println("start clear cache");

		new Thread(new Runnable() {
			public void run() {
				clearOversizedCache();
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}

	public void clearOversizedCache() {
		// 5 * 1024 * 1024 = 5,242,880 bytes; only plain files directly in the folder count toward
		// the total, and subfolders are skipped.
		final long MAX_SDSPACE = 5 * 1024 * 1024;
		if (Utils.checkSdcardAvailable()) {
			File sdDir = Environment.getExternalStorageDirectory();
			File cacheDir = new File(sdDir, "17VEEBrowser" + "/imageCache");

			if (cacheDir.exists() && cacheDir.isDirectory()) {
				long totalSize = 0;
				String[] files = cacheDir.list();

				for (int i = 0; i < files.length; ++i) {
					File file = new File(cacheDir, "/" + files[i]);
					if (!file.isDirectory())
						totalSize += file.length();
				}
				if (totalSize > MAX_SDSPACE)
					deleteRecursively(cacheDir);
			}
		}
		// Runs whether or not anything was deleted or storage was available, so each start command
		// does one check and then ends the service.
		stopSelf();
	}

	private static boolean deleteRecursively(File f) {
		boolean result = true;
		if (f.isDirectory()) {
			String[] files = f.list();

			// Stops at the first child that fails to delete, and the folder itself is then kept,
			// because result stays false.
			for (int i = 0; i < files.length && result; ++i) {
				result = deleteRecursively(new File(f, files[i]));
			}
		}
		if (result) {
			result = f.delete();
		}
		return result;
	}

}
