/*
 * Login screen for the user center, backed by the "personalCenter" shared preferences. onCreate
 * and onResume both check the online flag and leave the screen if it is set. Otherwise onClick
 * routes three buttons: quick registration registers a device-based account in a background task,
 * login checks the credentials and fetches the profile in a background task, and normal
 * registration opens RegisterActivity. On success both tasks mark the user online and set result
 * 1. Quick registration then stores the new account and opens PersonalInfoEditActivity, while
 * login finishes. The saved user id and password are what onResume puts back into the fields.
 */
package com.privaria.project.gamecenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.gamecenter.model.UserAccount;
import com.privaria.project.gamecenter.util.DeviceIdProvider;
import com.privaria.project.gamecenter.util.ConnectionFactory;

/**
 * 用户登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/** The Context. */
	private Context context;
	/** The buttons. */
	private Button normalRegButton, quickRegButton, loginButton;
	/** The Name edit. */
	private EditText nameEdit;
	/** The Pass edit. */
	private EditText passEdit;
	/** The Progress dialog. */
	private ProgressDialog progressDialog = null;
	/** The prefs. */
	private SharedPreferences prefs;

	private LinearLayout loginBackground;
	/** The first login. */
	private boolean firstLogin;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ApplicationUtils.getResId("layout", "browser_usercenter_login_main", this.getPackageName()));
		// Mode 0 is MODE_PRIVATE. RegisterActivity opens the same "personalCenter" file, and this
		// instance is passed to UserAccount for the online flag.
		prefs = getSharedPreferences("personalCenter", 0);
		boolean isOnline = prefs.getBoolean("isOnLine", false);// 获得登陆状态
		// A user who is already logged in is sent straight to profile editing. finish() only marks
		// the activity to close, so the rest of onCreate still runs and binds the views.
		if (isOnline) {
			startActivity(new Intent(context, PersonalInfoEditActivity.class));
			finish();
		}
		firstLogin = prefs.getBoolean("firstLogin", true);
		quickRegButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_usercenter_login_btnquickreg", this.getPackageName()));// 快速注册
		loginButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_usercenter_login_btnLogin", this.getPackageName()));// 登录
		normalRegButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_usercenter_login_btnnormalreg", this.getPackageName()));// 注册
		nameEdit = (EditText) findViewById(ApplicationUtils.getResId("id", "browser_usercenter_login_edtName", this.getPackageName()));// 用户名
		passEdit = (EditText) findViewById(ApplicationUtils.getResId("id", "browser_usercenter_login_edtPass", this.getPackageName()));// 密码
		loginBackground = (LinearLayout) findViewById(ApplicationUtils.getResId("id", "browser_login_bg", this.getPackageName()));
		quickRegButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		normalRegButton.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// On each click the ids are resolved by name through ApplicationUtils.getResId and
		// compared with the id of the clicked view.
		if (v.getId() == ApplicationUtils.getResId("id", "browser_usercenter_login_btnquickreg", this.getPackageName())) {
			quickRegister();// 快速注册
		} else if (v.getId() == ApplicationUtils.getResId("id", "browser_usercenter_login_btnLogin", this.getPackageName())) {
			// Login starts only when both fields hold text other than whitespace. The return skips
			// the toast below; every other case falls through to it.
			if (nameEdit.getText().toString() != null && !"".equals(nameEdit.getText().toString().trim())) {
				if (passEdit.getText().toString() != null && !"".equals(passEdit.getText().toString().trim())) {
					login();// 登录
					return;
				}
			}
			Toast.makeText(context, ApplicationUtils.getResId("string", "browser_nameOrPassNull", this.getPackageName()), Toast.LENGTH_LONG).show();// 用户名或密码不能为空
		} else if (v.getId() == ApplicationUtils.getResId("id", "browser_usercenter_login_btnnormalreg", this.getPackageName())) {
			startActivity(new Intent(context, RegisterActivity.class));// 注册
		}
	}

	/**
	 * Quick register.
	 */
	private void quickRegister() {
		// 判断当前是否有网络
		if (ConnectionFactory.isNetworkAvailable(context, true)) {
		} else {
			Toast.makeText(this, ApplicationUtils.getResId("string", "browser_netError", this.getPackageName()), Toast.LENGTH_SHORT).show();// 网络无连接
			return;
		}
		// This is a raw AsyncTask. The Context[] handed to execute becomes the params array
		// itself, which is why the cast in doInBackground works. ua is kept in a field so that
		// showResult stores the same values that were registered.
		new AsyncTask() {
			UserAccount ua;

			@Override
			protected void onPreExecute() {
				// The dialog lives in the shared progressDialog field and is reused if one already
				// exists.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(LoginActivity.this);
					progressDialog.setMessage(context.getString(ApplicationUtils.getResId("string", "browser_user_loading", context.getPackageName())));
				}
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				return runInBackground((Context[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				showResult((String) result);
			}

			protected String runInBackground(Context... contexts) {
				ua = new UserAccount();
				ua.userId = DeviceIdProvider.getDeviceId();// 获得设备号
				ua.password = "111111";
				ua.confirmPassword = "111111";
				ua.sex = 3;// 性别
				ua.money = "50";// 金币

				// The int from checkIntegrity becomes a string, so local check codes and server
				// replies pass through one comparison chain in showResult. The server is contacted
				// only when the check returns 8.
				String result = String.valueOf(UserAccount.checkIntegrity(ua, context));
				if ("8".equals(result)) {// 表示数据完整性验证没问题
					result = ConnectionFactory.register(ua, context);
				}
				return result;
			}

			// Each code maps to a toast. Null or blank means failure; 103, 1, 5 and 7 pick their
			// own messages; "200.1" means success; "100.1" shows the user-exists message; any
			// other non-empty text shows the generic failure.
			protected void showResult(String result) {
				progressDialog.dismiss();
				if (result == null || "".equals(result.trim())) {
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_regFail", context.getPackageName()), Toast.LENGTH_SHORT).show();// 注册结果失败
				} else if ("103".equals(result)) {
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_user_keyerror", context.getPackageName()), Toast.LENGTH_SHORT).show();// 与服务端秘钥认证失败
				} else if ("1".equals(result)) {
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_userisExist", context.getPackageName()), Toast.LENGTH_SHORT).show();// 用户已经存在
				} else if ("5".equals(result)) {
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_userbaseInfoWerr", context.getPackageName()), Toast.LENGTH_SHORT).show();// 基本信息认证失败
				} else if ("7".equals(result)) {
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_userinfoWerror", context.getPackageName()), Toast.LENGTH_SHORT).show();// 用户信息服务端验证失败
				} else if (result != null && "200.1".equals(result.trim())) {
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_regSuccess", context.getPackageName()), Toast.LENGTH_SHORT).show();// 注册成功
					// The online flag is set through UserAccount.setOnline before the editor
					// commits the account fields. Sex "3" and money "50" match the values sent at
					// registration.
					SharedPreferences.Editor ed = prefs.edit();
					UserAccount.setOnline(context, true, prefs);
					ed.putString("userid", ua.userId);
					ed.putString("pass", ua.password);
					ed.putString("nickname", null);
					ed.putString("email", null);
					ed.putString("sex", "3");
					ed.putString("money", "50");
					ed.putString("mobilenumber", null);
					ed.commit();
					startActivity(new Intent(context, PersonalInfoEditActivity.class));
					// The caller receives result code 1 when this activity finishes, but this path
					// does not call finish().
					setResult(1);
				} else if (result != null && !"".equals(result.trim())) {
					if ("100.1".equals(result)) {
						Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_userisExist", context.getPackageName()), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_regFail", context.getPackageName()), Toast.LENGTH_SHORT).show();// 注册失败
					}
				} else {
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_getIdError", context.getPackageName()), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Context[]{this});
	}

	/**
	 * Login.
	 */
	private void login() {
		// 判断当前是否有网络
		if (ConnectionFactory.isNetworkAvailable(context, true)) {} else {
			Toast.makeText(this, ApplicationUtils.getResId("string", "browser_netError", this.getPackageName()), Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask() {
			UserAccount userAccount;
			// Set on the background thread when UserAccount.checkLogin returns 3. showLoginResult
			// reads it to tell a failed profile fetch after accepted credentials apart from a
			// plain failure.
			public boolean loginSuccess = false;

			@Override
			protected void onPreExecute() {
				loginSuccess = false;
				// A new dialog always replaces whatever progressDialog held, whereas quickRegister
				// reuses an existing one.
				progressDialog = new ProgressDialog(LoginActivity.this);
				progressDialog.setMessage(context.getString(ApplicationUtils.getResId("string", "browser_logining", context.getPackageName())));
				progressDialog.show();

			}

			@Override
			protected Object doInBackground(Object... args) {
				return checkLogin((Context[]) args);
			}

			@Override
			protected void onPostExecute(Object checkLoginResult) {
				showLoginResult((Boolean) checkLoginResult);
			}

			protected Boolean checkLogin(Context... contexts) {
				// 用户名密码
				userAccount = new UserAccount(nameEdit.getText().toString(), passEdit.getText().toString());
				Boolean loginResult = false;
				int result = UserAccount.checkLogin(userAccount, context);
				if (result == 3) {
					loginSuccess = true;
					// The profile fetch runs only after the credential check passes. Its boolean
					// becomes the task result, so false can still mean the credentials were
					// accepted.
					loginResult = ConnectionFactory.fetchUserInfo(context, "http://203.0.113.10/UserCenter/getUserInfo.php", nameEdit.getText().toString(), passEdit.getText().toString());

				}
				return loginResult;
			}

			// There are three outcomes: the fetch succeeded; the credentials were accepted but the
			// fetch failed, in which case the fields of userAccount are stored as they are; or the
			// login was rejected, and the user is marked offline.
			protected void showLoginResult(Boolean result) {
				progressDialog.dismiss();
				if (result) {
					UserAccount.setOnline(context, true, prefs);
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_loginSuc", context.getPackageName()), Toast.LENGTH_SHORT).show();
					// Profile editing opens only when the preferences hold no mobile number,
					// treating null and empty alike.
					String mobileNumber = prefs.getString("mobilenumber", null);
					if (mobileNumber == null || "".equals(mobileNumber)) {
						startActivity(new Intent(context, PersonalInfoEditActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					setResult(1);
					finish();
				} else if (loginSuccess) {
					UserAccount.setOnline(context, true, prefs);
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_loginSuc", context.getPackageName()), Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("userid", userAccount.userId);
					ed.putString("nickname", userAccount.nickname);
					ed.putString("pass", userAccount.password);
					ed.putString("email", userAccount.email);
					ed.putString("sex", userAccount.sex + "");
					ed.putString("money", userAccount.money);
					ed.putString("mobilenumber", userAccount.mobileNumber);
					ed.commit();
					setResult(1);
					finish();
				} else {
					UserAccount.setOnline(context, false, prefs);
					Toast.makeText(LoginActivity.this, ApplicationUtils.getResId("string", "browser_loginFail", context.getPackageName()), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Context[]{this});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获得登录状态
		boolean isOnLine = UserAccount.isOnline(context, prefs);
		if (isOnLine) {
			finish();
		}
		String userId = prefs.getString("userid", null);
		String pass = prefs.getString("pass", null);
		nameEdit.setText(userId);
		nameEdit.setSelection(nameEdit.length());
		passEdit.setText(pass);
		passEdit.setSelection(passEdit.length());
	}
}
