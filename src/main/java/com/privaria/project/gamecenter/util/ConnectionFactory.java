package com.privaria.project.gamecenter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络连接
 */
public class ConnectionFactory {

	private static final int TIMEOUT = 10000;

	/**
	 * 当前是否有已连接的网络; flag 为调用方的标记, 不影响结果
	 */
	public static boolean isNetworkAvailable(Context context, boolean flag) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context, boolean flag) {
		return isNetworkAvailable(context, flag);
	}

	/**
	 * 打开一个 HttpURLConnection, 连接与读取超时为 timeout 毫秒
	 */
	public static HttpURLConnection openConnection(URL url, Context context, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	/**
	 * GET url, 返回响应正文 (UTF-8), 失败时返回null
	 */
	public static String fetchString(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(new URL(url), context, TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readBody(conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8").trim();
		} finally {
			in.close();
		}
	}
}
