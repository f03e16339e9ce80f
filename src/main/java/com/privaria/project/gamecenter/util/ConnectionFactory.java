/*
 * Wraps HttpURLConnection for GET and form POST with a shared timeout, and adds account input
 * checks, registration, a profile fetch into SharedPreferences, a text share intent and form pair
 * building. fetchString and post both read the body through readBody but fail differently:
 * fetchString returns null, post returns an empty string, which callers such as UserAccount turn
 * into -1 or false when parsing.
 */
package com.privaria.project.gamecenter.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.privaria.project.gamecenter.model.UserAccount;

/**
 * 网络连接
 */
public class ConnectionFactory {

	/**
	 * Milliseconds, used for both the connect and the read timeout by fetchString and post.
	 */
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
		// The connection is only configured here; it opens on the first request for output or a
		// response code.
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
			// Any status other than 200, including other 2xx codes, counts as failure.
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

	/**
	 * 以 UTF-8 表单 POST 到 url, 返回响应正文; 失败时返回空串
	 */
	public static String post(String url, Context context, ArrayList<BasicNameValuePair> pairs) {
		HttpURLConnection conn = null;
		try {
			// The form is encoded before connecting, so an encoding error ends the call with ""
			// without touching the network.
			byte[] body = URLEncodedUtils.format(pairs, "UTF-8").getBytes("UTF-8");
			conn = openConnection(new URL(url), context, TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written and its stream closed before getResponseCode, which sends the
			// request and waits for the reply.
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readBody(conn.getInputStream());
		} catch (IOException e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 注册前检查输入, 通过返回null, 否则返回提示
	 */
	public static String validateAccount(UserAccount ua) {
		if (ua.userId == null || "".equals(ua.userId.trim())) {
			return "用户名不能为空";
		}
		String error = validatePassword(ua.password);
		if (error != null) {
			return error;
		}
		// validatePassword has already rejected a null password, so equals here cannot throw.
		if (!ua.password.equals(ua.confirmPassword)) {
			return "两次输入的密码不一致";
		}
		return null;
	}

	/**
	 * 检查密码, 通过返回null, 否则返回提示
	 */
	public static String validatePassword(String password) {
		if (password == null || "".equals(password.trim())) {
			return "密码不能为空";
		}
		// Length counts the untrimmed string: 6 through 16 characters pass, so "abcde" fails and "
		// abcd" passes.
		if (password.length() < 6 || password.length() > 16) {
			return "密码长度应为6到16位";
		}
		return null;
	}

	/**
	 * 注册, 返回服务端的结果码 ("200.1" 成功, "100.1" 用户已存在)
	 */
	public static String register(UserAccount ua, Context context) {
		return post(UserAccount.USER_CENTER + "register.php", context, pairs("userid", ua.userId, "pass", ua.password, "nickname", ua.nickname,
				"email", ua.email, "sex", String.valueOf(ua.sex), "money", ua.money, "mobilenumber", ua.mobileNumber));
	}

	/**
	 * 取用户信息并存入 personalCenter, 成功返回true
	 */
	public static boolean fetchUserInfo(Context context, String url, String userId, String password) {
		try {
			// A failed post yields an empty string, which the JSONObject constructor rejects, so
			// nothing is written and false is returned.
			JSONObject json = new JSONObject(post(url, context, pairs("userid", userId, "pass", password)));
			SharedPreferences.Editor ed = context.getSharedPreferences("personalCenter", 0).edit();
			ed.putString("userid", userId);
			ed.putString("pass", password);
			ed.putString("nickname", json.optString("nickname", null));
			ed.putString("email", json.optString("email", null));
			// Every value is stored as a string, sex included, with the same fallbacks as
			// UserAccount.checkLogin.
			ed.putString("sex", json.optString("sex", "3"));
			ed.putString("money", json.optString("money", "0"));
			ed.putString("mobilenumber", json.optString("mobilenumber", null));
			return ed.commit();
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 分享文字
	 */
	public static void share(Context context, String text, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, subject));
	}

	public static ArrayList<BasicNameValuePair> pairs(String... namesAndValues) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Arguments alternate name and value: pairs("userid", "u", "pass", "p") gives two pairs;
		// an odd count throws on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			list.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return list;
	}

	static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, ending the loop; the UTF-8 text is trimmed so
			// callers can parse it directly, and the stream is closed in every case.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8").trim();
		} finally {
			in.close();
		}
	}
}
