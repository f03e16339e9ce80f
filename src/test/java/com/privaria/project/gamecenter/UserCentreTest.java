/*
 * Tests the user-centre screens, LoginActivity, RegisterActivity and PersonalInfoEditActivity,
 * against the server ConnectionFactory reaches, checking toasts, the personalCenter preferences
 * and the next activity started. A click's result shows up later as a toast, so toastAfter clicks
 * and then waits through waitUntil, which idles the main looper every 10 ms for up to 10 s until
 * the toast count grows. account registers a fresh id on each call so tests never clash on the
 * server. No-network cases point http.proxyPort at port 1 or call TestHost.mobileNetwork(false).
 */
package com.privaria.project.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser_speed.R;
import com.privaria.project.gamecenter.model.UserAccount;
import com.privaria.project.gamecenter.util.ConnectionFactory;
import com.privaria.project.gamecenter.util.DeviceIdProvider;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	private Context app;
	/**
	 * The personalCenter file, where the screens keep the login state and profile fields checked
	 * below.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("personalCenter", 0);
	}

	/** An account the stand-in user centre holds, under a fresh id. */
	private String account(String pass) {
		// System.nanoTime gives a new id on each call, so repeated runs against the same server
		// never find the account already taken.
		String id = "u" + System.nanoTime();
		// Any register reply other than "200.1" fails here; the sex 1 and money "50" passed in are
		// what the login test later expects to find saved.
		assertEquals("200.1", ConnectionFactory.register(new UserAccount(id, "", null, pass, pass, 1, "50"), app));
		return id;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Checked before idling, so a wait that runs out fails with "timed out" instead of
			// looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** Clicks the view and waits for the toast it leads to. */
	private static String toastAfter(View v) throws InterruptedException {
		// The count is taken before the click, so a toast shown earlier cannot end the wait.
		int before = ShadowToast.shownToastCount();
		v.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private String str(int id) {
		return app.getString(id);
	}

	@Test
	public void loginChecksInputSignsInAndRefusesAWrongPassword() throws Exception {
		String id = account("secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.browser_usercenter_login_btnLogin);
		type(login, R.id.browser_usercenter_login_edtName, id);
		type(login, R.id.browser_usercenter_login_edtPass, "");
		// An empty password gives the name-or-password-null message.
		assertEquals(str(R.string.browser_nameOrPassNull), toastAfter(button));

		type(login, R.id.browser_usercenter_login_edtPass, "wrong99");
		assertEquals(str(R.string.browser_loginFail), toastAfter(button));
		// A default of true makes this fail unless the screen wrote false.
		assertFalse(prefs.getBoolean("isOnLine", true));

		type(login, R.id.browser_usercenter_login_edtPass, "secret1");
		assertEquals(str(R.string.browser_loginSuc), toastAfter(button));
		// Default false here, so only a stored true passes.
		assertTrue(prefs.getBoolean("isOnLine", false));
		assertEquals(id, prefs.getString("userid", null));
		assertEquals("secret1", prefs.getString("pass", null));
		assertEquals("1", prefs.getString("sex", null));
		assertEquals("50", prefs.getString("money", null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PersonalInfoEditActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void quickRegistrationMakesTheDeviceAccountAndOpensPersonalInfo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View quick = login.findViewById(R.id.browser_usercenter_login_btnquickreg);
		// the user centre unreachable: the registration fails and says so
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the first quick registration fail; the earlier port comes back in finally.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals(str(R.string.browser_regFail), toastAfter(quick));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(prefs.getBoolean("isOnLine", false));
		// A failed registration starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		// With the port restored the same button succeeds and registers the device id, which then
		// logs in with 111111 and gets 3 from checkLogin, the same result the password check below
		// expects.
		assertEquals(str(R.string.browser_regSuccess), toastAfter(quick));
		String id = DeviceIdProvider.getDeviceId();
		assertEquals(id, prefs.getString("userid", null));
		assertTrue(prefs.getBoolean("isOnLine", false));
		assertEquals(3, UserAccount.checkLogin(new UserAccount(id, "111111"), app));
		assertEquals(PersonalInfoEditActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationValidatesStoresAndRefusesATakenId() throws Exception {
		String id = "r" + System.nanoTime();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View button = reg.findViewById(R.id.browser_register_button);
		type(reg, R.id.browser_register_passid, id);
		type(reg, R.id.browser_register_password, "secret1");
		type(reg, R.id.browser_register_passwordAgain, "secret2");
		// Mismatched passwords are refused with a toast.
		assertEquals("两次输入的密码不一致", toastAfter(button));

		// an earlier account's phone number is still kept
		prefs.edit().putString("mobilenumber", "13912345678").commit();
		type(reg, R.id.browser_register_passwordAgain, "secret1");
		assertEquals(str(R.string.browser_regSuccess), toastAfter(button));
		assertEquals(id, prefs.getString("userid", null));
		assertEquals("secret1", prefs.getString("pass", null));
		assertTrue(prefs.getBoolean("isOnLine", false));
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(PersonalInfoEditActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(reg.isFinishing());
		// the new account has neither sex nor phone number filled in
		PersonalInfoEditActivity info = Robolectric.buildActivity(PersonalInfoEditActivity.class, next).setup().get();
		// The screen opened after registration shows neither the new account's sex nor the phone
		// number stored for the earlier account.
		assertEquals(str(R.string.browser_notWrite), text(info, R.id.browser_tv_usercenter_personal_editsex));
		assertEquals(str(R.string.browser_notWrite), text(info, R.id.browser_tv_usercenter_personal_editphone));

		// Registering the same id again gives the user-exists message.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.browser_register_passid, id);
		type(again, R.id.browser_register_password, "other12");
		type(again, R.id.browser_register_passwordAgain, "other12");
		assertEquals(str(R.string.browser_userisExist), toastAfter(again.findViewById(R.id.browser_register_button)));
	}

	/** Opens a dialog of the screen, enters the value and confirms it; returns the toast. */
	private static String edit(Activity a, int row, String value) throws InterruptedException {
		// The value field is taken as the last child of the dialog's layout, and the returned
		// toast is the one the OK button leads to.
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		LinearLayout ll = d.findViewById(R.id.browser_persondialog_ll);
		((EditText) ll.getChildAt(ll.getChildCount() - 1)).setText(value);
		return toastAfter(d.findViewById(R.id.browser_btn_ok));
	}

	@Test
	public void personalInfoShowsAndEditsTheAccount() throws Exception {
		String id = account("secret1");
		prefs.edit().putBoolean("isOnLine", true).putString("userid", id).putString("pass", "secret1")
				.putString("sex", "1").putString("email", "a@b.cn").commit();
		PersonalInfoEditActivity info = Robolectric.buildActivity(PersonalInfoEditActivity.class).setup().get();
		String notWritten = str(R.string.browser_notWrite);
		assertEquals(id, text(info, R.id.browser_tv_userid));
		assertEquals("未设置昵称", text(info, R.id.browser_tv_nickname));
		assertEquals(notWritten, text(info, R.id.browser_tv_usercenter_personal_editnick));
		assertEquals(str(R.string.browser_girl), text(info, R.id.browser_tv_usercenter_personal_editsex));
		assertEquals("a@b.cn", text(info, R.id.browser_tv_usercenter_personal_editemail));
		assertEquals(notWritten, text(info, R.id.browser_tv_usercenter_personal_editphone));

		String succ = str(R.string.browser_changeSucc);
		// A sixteen-letter nickname is refused, so only shorter ones pass.
		assertEquals("昵称必须小于16个字符", edit(info, R.id.browser_rl_usercenter_personal_editnick, "abcdefghijklmnop"));
		assertEquals(succ, edit(info, R.id.browser_rl_usercenter_personal_editnick, "小明"));
		assertEquals("小明", text(info, R.id.browser_tv_nickname));
		assertEquals("小明", text(info, R.id.browser_tv_usercenter_personal_editnick));
		// An address without a dotted domain part is refused.
		assertEquals(str(R.string.browser_emailbad), edit(info, R.id.browser_rl_usercenter_personal_editemail, "a@b"));
		assertEquals(succ, edit(info, R.id.browser_rl_usercenter_personal_editemail, "x@y.com"));
		assertEquals("x@y.com", text(info, R.id.browser_tv_usercenter_personal_editemail));

		info.findViewById(R.id.browser_rl_usercenter_personal_editsex).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		RadioGroup sex = (RadioGroup) ((LinearLayout) d.findViewById(R.id.browser_persondialog_ll)).getChildAt(0);
		((RadioButton) sex.getChildAt(0)).setChecked(true);
		assertEquals(succ, toastAfter(d.findViewById(R.id.browser_btn_ok)));
		assertEquals(str(R.string.browser_boy), text(info, R.id.browser_tv_usercenter_personal_editsex));

		int phone = R.id.browser_rl_usercenter_personal_editphone;
		// The eleven-digit 12345678901 is refused while 13912345678 is accepted; entering the same
		// number again gives the not-modified message.
		assertEquals(str(R.string.browser_mobileBad), edit(info, phone, "12345678901"));
		assertEquals(succ, edit(info, phone, "13912345678"));
		assertEquals("13912345678", text(info, R.id.browser_tv_usercenter_personal_editphone));
		assertEquals(str(R.string.browser_mobileNotModify), edit(info, phone, "13912345678"));
		assertEquals(succ, edit(info, phone, "18612345678"));

		// After the password change, checkLogin with the new password fills the UserAccount with
		// the server's copy, so its fields show the edits reached the server.
		assertEquals("修改成功", edit(info, R.id.browser_usercenter_personal_editchangepass, "newpass1"));
		assertEquals("newpass1", prefs.getString("pass", null));
		UserAccount server = new UserAccount(id, "newpass1");
		assertEquals(3, UserAccount.checkLogin(server, app));
		assertEquals("小明", server.nickname);
		assertEquals("x@y.com", server.email);
		assertEquals(0, server.sex);
		assertEquals("18612345678", server.mobileNumber);
		assertEquals("小明", prefs.getString("nickname", null));
		assertEquals("0", prefs.getString("sex", null));
		assertEquals("18612345678", prefs.getString("mobilenumber", null));

		info.findViewById(R.id.browser_usercenter_share).performClick();
		// Sharing opens a chooser that wraps the send intent carrying the share text.
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(str(R.string.browser_share_content_normal), send.getStringExtra(Intent.EXTRA_TEXT));

		String main = "com.privaria.project.browser.ui.activities.MainActivity";
		// Finishing the edit opens MainActivity and keeps the user online; logout then clears
		// isOnLine, opens MainActivity too and finishes the screen.
		info.findViewById(R.id.browser_btn_editinfo_finish).performClick();
		assertEquals(main, shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.getBoolean("isOnLine", false));
		info.findViewById(R.id.browser_btn_logout).performClick();
		assertFalse(prefs.getBoolean("isOnLine", true));
		assertEquals(main, shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	@Test
	public void theNewPasswordFieldHidesWhatIsTyped() {
		prefs.edit().putBoolean("isOnLine", true).putString("userid", "someone").commit();
		PersonalInfoEditActivity info = Robolectric.buildActivity(PersonalInfoEditActivity.class).setup().get();
		info.findViewById(R.id.browser_usercenter_personal_editchangepass).performClick();
		LinearLayout ll = ShadowDialog.getLatestDialog().findViewById(R.id.browser_persondialog_ll);
		// The change-password dialog holds its field as child 0, and that field masks the input
		// with PasswordTransformationMethod.
		assertTrue(((EditText) ll.getChildAt(0)).getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void eachActionWithoutNetworkSaysNetError() throws Exception {
		prefs.edit().putBoolean("isOnLine", true).putString("userid", "someone").commit();
		// The info screen is built while online, then isOnLine is cleared so the login and
		// register screens open for a signed-out user.
		PersonalInfoEditActivity info = Robolectric.buildActivity(PersonalInfoEditActivity.class).setup().get();
		prefs.edit().putBoolean("isOnLine", false).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With the network reported down, every action below must end in the net-error toast.
		TestHost.mobileNetwork(false);
		String netError = str(R.string.browser_netError);
		type(login, R.id.browser_usercenter_login_edtName, "someone");
		type(login, R.id.browser_usercenter_login_edtPass, "secret1");
		assertEquals(netError, toastAfter(login.findViewById(R.id.browser_usercenter_login_btnLogin)));
		assertEquals(netError, toastAfter(login.findViewById(R.id.browser_usercenter_login_btnquickreg)));
		assertEquals(netError, toastAfter(reg.findViewById(R.id.browser_register_button)));
		assertEquals(netError, edit(info, R.id.browser_rl_usercenter_personal_editnick, "小明"));
		assertEquals(netError, edit(info, R.id.browser_rl_usercenter_personal_editphone, "13912345678"));
		// The failed nickname edit stores nothing locally.
		assertNull(prefs.getString("nickname", null));
	}
}
