/*
 * Keeps a locally stored link list file current and clears the game download records after an app
 * upgrade. onPreExecute compares the installed versionCode with the one saved in the
 * "browser_settings" preferences and calls GameDB.deleteDownLoadDB when it has grown.
 * doInBackground then runs downloadLinkFile, which first asks hasNewVersion to read the remote
 * JSON version list and leave the newest version in fileVersion. Only then does it copy the remote
 * XML into the app's files as "addlinklist.xml" and record fileVersion in the default preferences.
 * The static prefs object is shared by every instance and is set up by the first constructor.
 */
package com.privaria.project.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.privaria.project.browser.json.JsonException;
import com.privaria.project.browser.json.JsonResult;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLinkFileUpdater extends AsyncTask<Void, Void, Boolean>{

	@Override
	protected Boolean doInBackground(Void... params) {

		return downloadLinkFile(params);
		
	}

	// 应用版本号高于本地保存的版本号时，清空下载列表并保存新版本号
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			int verCode = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			// The stored code defaults to 0, so the first run after install takes this branch
			// whenever versionCode is positive.
			if(verCode > getOldVersionCode()){
				GameDB db = new GameDB(context);
				db.deleteDownLoadDB();
				// Saving the new code here means the download records are cleared once per
				// upgrade, not on every launch.
				saveOldVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info nothing is cleared or saved, and the background download still
			// runs.
			e.printStackTrace();
		}
	}

	/**
	 * Shared across instances; it is created from the first Context passed to the constructor and
	 * reused after that.
	 */
	private static SharedPreferences prefs;

	/**
	 * hasNewVersion sets this to the stored version, then to each newer verCode it reads; it is
	 * written to preferences only after a completed download.
	 */
	private int fileVersion = 0;

	private Context context;

	public AddLinkFileUpdater(Context c) {
		if (prefs == null)
			prefs = c.getSharedPreferences("browser_settings", Context.MODE_PRIVATE);
		context = c;
	}

	private void saveOldVersionCode(int versionCode) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("browser_oldcode", versionCode); //本地的版本号
		e.commit();
	}

	private int getOldVersionCode() {
		return prefs.getInt("browser_oldcode", 0); //本地的版本号
	}

	protected Boolean downloadLinkFile(Void... params) {

		// hasNewVersion must run before the copy because it fills fileVersion, which is the value
		// saved afterwards.
		if (hasNewVersion()) {
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				conn = ConnectionFactory
						.openConnection(new URL(
								"http://files.example/browser/addlinklist.xml"), context, 5000);
				in = conn.getInputStream();
				fos = context.openFileOutput("addlinklist.xml",
						Context.MODE_WORLD_READABLE);
				byte[] buffer = new byte[1024];
				int len = -1;
				// read returns -1 at end of stream, which ends the loop; each chunk written is at
				// most 1024 bytes.
				while ((len = in.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				in.close();
				// 更新 service xml version
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(context).edit();
				// The version is recorded only after the full copy, so a failed download keeps the
				// old stored version and is retried on the next run.
				editor.putInt("PREFERENCE_ADDLINK_FILEVERSION", fileVersion);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("linkfile exception");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null)
					conn.disconnect();
			}
		}
		return null;
	}

	private boolean hasNewVersion() {
		// 本地service文件版本号
		// 从 sharedpreferences 中读取 service xml version
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int oldVersion = prefs.getInt("PREFERENCE_ADDLINK_FILEVERSION", 0);
		fileVersion = oldVersion;
		JsonResult json = JsonFetcher
				.fetch("http://files.example/browser/addlinklist.json");

		if (null == json) {
			return false; // 返回null，不更新
		}

		JSONArray arr = null;
		try {
			arr = json.getJsonArray();
			if (null == arr) {
				return false;
			}
		} catch (JsonException e) {
			e.printStackTrace();
			return false;
		}
		JSONObject obj = null;
		// Every entry must carry a verCode above the stored one; the first entry that does not, or
		// that is not a readable object, makes the method return false. With stored 3 and entries
		// 4 then 5, fileVersion ends at 5 and true is returned; with 4 then 2 the result is false.
		// An empty array skips the loop and returns true.
		for (int i = 0, size = arr.length(); i < size; i++) {
			try {
				obj = arr.getJSONObject(i);
				if (null == obj) {
					return false;
				}
			} catch (JSONException e) {
				return false; // json异常，返回false
			}
			try {
				int verCode = obj.getInt("verCode");
				if (verCode > oldVersion) {
					fileVersion = verCode;
					System.out.println("got new addlinkfile version  "+verCode);
				} else {
					return false;
				}

			} catch (JSONException e) {
				return false;
			}
		}
		return true;
	}

}
