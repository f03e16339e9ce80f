/*
 * Holds a user-center account and static helpers that send it to the server through
 * ConnectionFactory.post and turn the reply into an integer code, plus an online flag kept in
 * SharedPreferences. checkLogin reads a JSON reply and copies the profile into the passed object
 * on success, while changePassword and bindMobile expect a bare number.
 */
package com.privaria.project.gamecenter.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.project.gamecenter.util.ConnectionFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心的账户
 */
public class UserAccount {
	/** 用户中心地址 */
	public static final String USER_CENTER = "http://203.0.113.10/UserCenter/";

	public String userId;
	public String nickname;
	public String email;
	public String password;
	public String confirmPassword;
	/** 0 男, 1 女, 3 未填 */
	public int sex;
	public String money;
	public String mobileNumber;

	public UserAccount() {
	}

	public UserAccount(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public UserAccount(String userId, String nickname, String email, String password, String confirmPassword, int sex, String money) {
		this(userId, password);
		this.nickname = nickname;
		this.email = email;
		this.confirmPassword = confirmPassword;
		this.sex = sex;
		this.money = money;
	}

	/**
	 * 注册前的数据完整性验证: 8 完整, 5 基本信息不全
	 */
	public static int checkIntegrity(UserAccount ua, Context context) {
		// A whitespace-only id or password counts as empty; a null or differing confirmation also
		// gives 5, since equals is case-sensitive and false for null.
		if (isEmpty(ua.userId) || isEmpty(ua.password) || !ua.password.equals(ua.confirmPassword)) {
			return 5;
		}
		return 8;
	}

	/**
	 * 登录: 3 成功 (并填入账户信息), 其余为服务端的结果码, 网络失败为 -1
	 */
	public static int checkLogin(UserAccount ua, Context context) {
		String result = ConnectionFactory.post(USER_CENTER + "login.php", context, ConnectionFactory.pairs("userid", ua.userId, "pass", ua.password));
		try {
			// post returns an empty string when the request fails, which this constructor rejects,
			// and a missing result key makes getInt throw; both end in -1.
			JSONObject json = new JSONObject(result);
			int code = json.getInt("result");
			if (code == 3) {
				ua.nickname = json.optString("nickname", null);
				ua.email = json.optString("email", null);
				// Absent fields fall back to null, except sex to 3 and money to "0".
				ua.sex = json.optInt("sex", 3);
				ua.money = json.optString("money", "0");
				ua.mobileNumber = json.optString("mobilenumber", null);
			}
			return code;
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * 修改密码: 5 成功
	 */
	public static int changePassword(UserAccount ua, String newPassword, Context context) {
		return code(ConnectionFactory.post(USER_CENTER + "changePass.php", context, ConnectionFactory.pairs("userid", ua.userId, "pass", ua.password, "newpass", newPassword)));
	}

	/**
	 * 绑定手机号: 1 成功
	 */
	public static int bindMobile(UserAccount ua, String appName, Context context) {
		return code(ConnectionFactory.post(USER_CENTER + "bindMobile.php", context, ConnectionFactory.pairs("userid", ua.userId, "mobilenumber", ua.mobileNumber, "app", appName)));
	}

	public static boolean isOnline(Context context, SharedPreferences prefs) {
		return prefs.getBoolean("isOnLine", false);
	}

	public static void setOnline(Context context, boolean online, SharedPreferences prefs) {
		prefs.edit().putBoolean("isOnLine", online).commit();
	}

	/**
	 * Example: a failed post gives "", which fails to parse and yields -1; a body of "5" yields 5.
	 */
	private static int code(String result) {
		try {
			return Integer.parseInt(result.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
