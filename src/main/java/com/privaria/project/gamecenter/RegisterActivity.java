/*
 * Registration form with a user id prefilled from the "passid" extra, a password and a
 * confirmation. onClick checks the network, builds a UserAccount with sex 3 and money "50", and
 * validates it locally through ConnectionFactory.validateAccount. A background task then runs
 * UserAccount.checkIntegrity and, only if that returns 8, ConnectionFactory.register. showResult
 * turns the returned code into a toast. On "200.1" the account is stored in the "personalCenter"
 * preferences, the user is marked online, and PersonalInfoEditActivity replaces this screen. With
 * the "isQuickReg" extra the form submits itself at the end of onCreate.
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
import android.widget.Toast;

import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.gamecenter.model.UserAccount;
import com.privaria.project.gamecenter.util.ConnectionFactory;

/**
 * The Class RegisterActivity.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/** The Context. */
	private Context context;
	/** The Register button. */
	private Button registerButton;
	/** The password, id and password confirmation edits. */
	private EditText passwordEdit, passIdEdit, confirmPasswordEdit;
	/** The Progress dialog. */
	private ProgressDialog progressDialog = null;
	/** The quickReg. */
	private boolean quickReg = false;
	/** The prefs. */
	private SharedPreferences prefs;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		quickReg = this.getIntent().getBooleanExtra("isQuickReg", false);
		prefs = getSharedPreferences("personalCenter", 0);
		context = this;
		setContentView(ApplicationUtils.getResId("layout", "browser_usercenter_register", this.getPackageName()));
		String idstr = this.getIntent().getStringExtra("passid");
		passIdEdit = (EditText) findViewById(ApplicationUtils.getResId("id", "browser_register_passid", this.getPackageName()));
		registerButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_register_button", this.getPackageName()));
		passwordEdit = (EditText) findViewById(ApplicationUtils.getResId("id", "browser_register_password", this.getPackageName()));
		confirmPasswordEdit = (EditText) findViewById(ApplicationUtils.getResId("id", "browser_register_passwordAgain", this.getPackageName()));
		passIdEdit.setText(idstr);
		registerButton.setOnClickListener(this);
		// performClick runs onClick synchronously, so the views, context and prefs must all be
		// bound above this point.
		if (quickReg) {
			registerButton.performClick();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ApplicationUtils.getResId("id", "browser_register_button", this.getPackageName())) {
			if (ConnectionFactory.isNetworkAvailable(context, true)) {
				// The arguments, in order, are the id from the form, an empty string, null, the
				// password, the confirmation, 3 and "50". The same 3 and "50" are written to the
				// preferences on success.
				final UserAccount ua = new UserAccount(passIdEdit.getText().toString(), "", null, passwordEdit.getText().toString(), confirmPasswordEdit.getText()
						.toString(), 3, "50");
				// Null means the account passed local validation. Any other value is an error
				// message, shown as is in the else branch below.
				String error = ConnectionFactory.validateAccount(ua);
				if (error == null) {
					new AsyncTask() {
						@Override
						protected void onPreExecute() {
							progressDialog = new ProgressDialog(context);
							progressDialog.setMessage(context.getString(ApplicationUtils.getResId("string", "browser_reging", context.getPackageName())));
							progressDialog.show();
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
							// Registration reaches the server only when the local integrity check
							// returns 8. Otherwise that check's code becomes the result.
							String result = String.valueOf(UserAccount.checkIntegrity(ua, context));
							if ("8".equals(result)) {// 表示数据完整性验证没问题
								result = ConnectionFactory.register(ua, context);
							}
							return result;
						}

						// A null or blank result shows a fixed failure text. An unrecognised
						// non-empty result is shown to the user word for word.
						protected void showResult(String result) {
							progressDialog.dismiss();
							if (result == null || "".equals(result.trim())) {
								Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
							} else if ("103".equals(result)) {
								Toast.makeText(context, ApplicationUtils.getResId("string", "browser_user_keyerror", context.getPackageName()), Toast.LENGTH_SHORT)
										.show();// 与服务端秘钥认证失败
							} else if ("1".equals(result)) {
								Toast.makeText(context, ApplicationUtils.getResId("string", "browser_userisExist", context.getPackageName()), Toast.LENGTH_SHORT)
										.show();// 用户已经存在
							} else if ("5".equals(result)) {
								Toast.makeText(context, ApplicationUtils.getResId("string", "browser_userbaseInfoWerr", context.getPackageName()), Toast.LENGTH_SHORT)
										.show();// 基本信息认证失败
							} else if ("7".equals(result)) {
								Toast.makeText(context, ApplicationUtils.getResId("string", "browser_userinfoWerror", context.getPackageName()), Toast.LENGTH_SHORT)
										.show();// 用户信息服务端验证失败
							} else if (result.equals("200.1")) {
								Toast.makeText(context, ApplicationUtils.getResId("string", "browser_regSuccess", context.getPackageName()), Toast.LENGTH_SHORT).show();
								// 注册成功把用户信息存储到本地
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
								startActivity(new Intent(context,PersonalInfoEditActivity.class));
								finish();
							} else if ("100.1".equals(result)) {
								Toast.makeText(context, ApplicationUtils.getResId("string", "browser_userisExist", context.getPackageName()), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, result, Toast.LENGTH_LONG).show();
							}
						}
					}.execute(new Context[]{context});
				} else {
					// validateAccount runs a second time here to get the message to show.
					Toast.makeText(context, ConnectionFactory.validateAccount(ua), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, ApplicationUtils.getResId("string", "browser_netError", this.getPackageName()), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
