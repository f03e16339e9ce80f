/*
 * Update check run as an AsyncTask. The background step fetches the update JSON and reads verCode
 * from the first array element. The UI step compares that with the installed version of
 * Common.updatePackageName and, if it is newer, asks the user. Confirming records a GameObject in
 * GameDB and starts download tracking for the update file.
 */
package com.privaria.project.browser.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.download.Utils;
import com.privaria.project.gamecenter.util.ConnectionFactory;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Random;

/**
 * 启动时检查更新：读取 updateServer + updateJson 的版本号，比已安装的 updatePackageName 新时提示更新，
 * 确定后通过下载服务下载 updateServer + updateFile
 */
public class StartupTask extends AsyncTask<Context, Void, Integer> {

	/**
	 * All work uses this context; the parameters given to execute() are ignored.
	 */
	private final Context context;

	public StartupTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Context... params) {
		String json = ConnectionFactory.fetchString(Common.updateServer + Common.updateJson, context);
		if (json == null) {
			// -1 marks failure. It is not greater than 0 (package absent) or any normal version
			// code, so no prompt appears.
			return -1;
		}
		try {
			// Expects a JSON array whose first object has an integer verCode, e.g.
			// [{"verCode":12}] gives 12. An empty array or a missing key throws JSONException,
			// which returns -1.
			return new JSONArray(json).getJSONObject(0).getInt("verCode");
		} catch (JSONException e) {
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer serverVersion) {
		// For example, server 12 and installed 11 prompts, while installed 12 does not. When the
		// package is absent (0), any positive server code prompts.
		if (serverVersion > installedVersionCode()) {
			new AlertDialog.Builder(context).setTitle("提示").setMessage("发现新版本，是否更新？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadUpdate();
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/** 未安装时为0 */
	private int installedVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(Common.updatePackageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	private void downloadUpdate() {
		Toast.makeText(context, "已添加到下载列表", Toast.LENGTH_LONG).show();
		GameObject object = new GameObject();
		object.setUrl(Common.updateServer + Common.updateFile);
		// The id is drawn at random from 8000 to 8999.
		object.setId(8000 + new Random().nextInt(1000));
		object.setName(Common.updateFile);
		new GameDB(context).insert(object);
		// The record is inserted into GameDB before tracking starts, with 0 as the third argument.
		Utils.downloadTrack(object.getId(), object.getUrl(), 0);
	}
}
