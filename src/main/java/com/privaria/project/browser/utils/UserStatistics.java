/*
 * Reports device and app details to a statistics server with form-encoded HTTP POSTs. start fills
 * the static fields with the model, maker, version name and a random UUID kept in the
 * "systemsetting" preferences. A background thread then picks the endpoint: feedback goes to the
 * comments endpoint, a launch not yet marked done goes to both the install and start endpoints,
 * and later launches go only to the start endpoint. The thread leaves its outcome in the static
 * sendSucceeded flag, which start returns before the new send completes.
 */
package com.privaria.project.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class UserStatistics {
	private static boolean logEnabled = true; // 是否输出debug日志
	private static final String TAG = UserStatistics.class.getSimpleName();
	private static String uuid; // 设备ID 如果安装过知道卸载不然一直不会发生变化
	private static String clientVersion; // 软件版本 //版本号 
	private static String deviceModel; // 手机名称型号 //手机型号
	private static String manufacturer; // 厂商
	private static String comments; // 用户反馈
	/**
	 * Also holds the generated uuid; it is created by the first start call, and every helper that
	 * reads it needs start to have run first.
	 */
	private static SharedPreferences prefs;//标记软件是不是首次运行

	private static boolean sendSucceeded = false; // 默认统计失败
	private static boolean hasComments = false; // 默认没有反馈

	/**
	 * 统计用户信息
	 * 如果是从反馈中跳转来的 comment不会为空
	 * @param context
	 * @param comment //comment 用户反馈
	 * @param gameId // 游戏id //下载服务 信息
	 * @return 上一次统计是否成功（发送在后台线程中进行）
	 */
	public static boolean start(final Context context, String comment, final String gameId) {
		// Blank or whitespace-only text counts as no feedback, so the previous comments value is
		// kept but not sent.
		if(comment != null && !"".equals(comment.trim())){
			hasComments = true;
			comments = comment;
		}else{
			hasComments = false;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(
					"systemsetting", Context.MODE_PRIVATE);
		}
		// 获取设备型号
		deviceModel = android.os.Build.MODEL;
		// 获取软件版本
		clientVersion = getVersionName(context.getApplicationContext());
		// 获取uuid 获取不到换一个uuid 如果获取到这个uuid就是相同的 下次就还是这个uuid
		uuid = prefs.getString("uuid", null);
		// A new id is generated only when none is stored, so the same id is sent on every later
		// run.
		if (null == uuid) {

			uuid = UUID.randomUUID().toString();
			saveUuid(uuid);
		}

		// 获取厂商
		manufacturer = android.os.Build.MANUFACTURER;

		// Copied into finals so the thread decides with this call's feedback even if another start
		// call changes the static fields meanwhile.
		final boolean withComments = hasComments;
		final String feedback = comments;
		new Thread() {
			public void run() {
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uuid",
						uuid));
				params.add(new BasicNameValuePair("gameid",
						gameId));
				params.add(new BasicNameValuePair(
						"clientversion", clientVersion));
				params.add(new BasicNameValuePair(
						"mobilemodel", deviceModel));
				params.add(new BasicNameValuePair("vendor",
						manufacturer));
				if(withComments){
					params.add(new BasicNameValuePair(
							"comments", feedback));
				}
				

				try {
					if (withComments) {
						// 如果有用户反馈，每次都发
						sendSucceeded = postForm(
								"http://stats.example/userstatnew/comments.php",
								params);
					} else {
						if(isFirstRunDone()) {
							Log.i(TAG, "start count send");
							sendSucceeded = postForm(
									"http://stats.example/userstatnew/startcount.php",
									params);
						}else{
							sendSucceeded = postForm(
									"http://stats.example/userstatnew/installcount.php",
									params);
							// postForm sits before && so the start count is still sent when the
							// install count failed.
							sendSucceeded = postForm(
									"http://stats.example/userstatnew/startcount.php",
									params) && sendSucceeded;
							// The first-run mark is set only when both posts returned 200, so a
							// partial failure resends the install count on the next launch.
							if (sendSucceeded) {
								markFirstRunDone();
							}
							if (logEnabled) {
								Log.i(TAG, "install count send");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendSucceeded = false;
				}
			}
		}.start();

		// The flag is read before the new thread finishes, so the first call returns false.
		return sendSucceeded;
	}

	private static boolean isFirstRunDone() {
		// The stored key "isFirstRun" becomes true once the install count has gone through; when
		// it is absent, the install count has not yet succeeded.
		return prefs.getBoolean("isFirstRun", false);
	}

	private static void markFirstRunDone() {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("isFirstRun", true);
		e.commit();
	}

	private static void saveUuid(String uuid) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString("uuid", uuid);
		e.commit();
	}

	private static boolean postForm(String url, ArrayList<BasicNameValuePair> params) {

		boolean result = false;

		try {
			/* 建立HTTPPost对像 */
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpPost httpRequest = new HttpPost(url);
			/* 发出HTTPPost请求 */
			httpRequest.setEntity(entity);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (logEnabled)
				Log.i(TAG, "response Code:"
						+ httpResponse.getStatusLine().getStatusCode());
			// Only HTTP 200 counts as success; other codes and any caught exception leave the
			// result false.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = true;
			}
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String getVersionName(Context context) {
		String name = "";
		try {
			name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns an empty string when the package info cannot be read.
		return name;
	}

}
