/*
 * Shows the signed-in user's profile from the "personalCenter" SharedPreferences and lets the user
 * edit the nickname, sex, email, phone number and password. Each time the screen resumes,
 * refreshInfo either fills the labels from the stored values or sends the user to LoginActivity.
 * Tapping a row opens a dialog that reuses one layout and swaps its body for an input. Confirming
 * validates the input locally, then uploadInfo, verifyAndUpdateInfo or an inline task posts the
 * change off the main thread. Only a successful reply updates the label and the preference key, so
 * the stored values and the screen stay in step. The stored "userid" identifies the user in every
 * request.
 */
package com.privaria.project.gamecenter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.gamecenter.model.UserAccount;
import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener, so every tappable view routes through the single onClick
 * below, which tells them apart by resource id.
 */
public class PersonalInfoEditActivity extends BaseActivity implements OnClickListener {
    /**
     * The "personalCenter" preferences are opened in onCreate. Every method here reads the account
     * ("userid", "pass") and profile fields from them and writes them back after a successful
     * change.
     */
    private SharedPreferences prefs;
    private Context context;
    private TextView userIdView;
    private TextView nicknameView;
    private Button logoutButton;
    private Button changePassButton;
    private RelativeLayout nickLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout phoneLayout;
    private TextView nickValue;
    private TextView sexValue;
    private TextView emailValue;
    private TextView phoneValue;
    private Button finishButton;
    private ImageView shareView;
    /**
     * Holds the stored phone number, or the "not filled" placeholder text when none is stored. It
     * is refreshed on every refreshInfo call.
     */
    private String mobileNumber;

    /**
     * Opens the preferences and binds the views before onResume runs refreshInfo, which depends on
     * both being set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("personalCenter", Context.MODE_PRIVATE);
        context = this;
        // Layouts, ids and strings are looked up by name at run time through
        // ApplicationUtils.getResId rather than through generated R constants. This pattern
        // repeats throughout the class.
        setContentView(ApplicationUtils.getResId("layout", "browser_personalinfo_edit", getPackageName()));
        bindViews();
    }

    /**
     * Copies the stored profile into the labels and substitutes placeholder text for empty fields.
     * Only the labels change; preferences are never written here.
     */
    private void refreshInfo() {
        // An offline account sends the user to LoginActivity and finishes this screen. The method
        // still goes on to fill the fields below, because finish() does not return early.
        if (UserAccount.isOnline(context, prefs)) {
            userIdView.setText("" + prefs.getString("userid", ""));
            String nick = prefs.getString("nickname", "");
            if (nick == null || "".equals(nick)) {
                nicknameView.setText("未设置昵称");
            } else {
                nicknameView.setText(nick);
            }
        } else {
            // The activity's own context starts the login screen, so it opens in the current task.
            context.startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
        String userid = prefs.getString("userid", "");
        String nickname = prefs.getString("nickname", "");
        String sex = prefs.getString("sex", "");
        String email = prefs.getString("email", "");
        // The stored number is kept in the field rather than a local, and blank values are
        // replaced in place below. A stored " " therefore shows the placeholder text.
        this.mobileNumber = prefs.getString("mobilenumber", "");
        if (userid == null || "".equals(userid.trim())) {
            getString(ApplicationUtils.getResId("string", "browser_notWrite", getPackageName()));
        }

        // Blank means null, empty or whitespace only. For example, "  " shows the placeholder,
        // while " Ann" is shown as stored.
        if (nickname == null || "".equals(nickname.trim())) {
            nickname = getString(ApplicationUtils.getResId("string", "browser_notWrite", getPackageName()));
        }

        // Maps the stored sex code to a label: "0" shows the boy string, "1" the girl string, and
        // anything else, including an empty value, the placeholder. showSexDialog writes only "0"
        // or "1".
        String sexText = "0".equals(sex) ? getString(ApplicationUtils.getResId("string", "browser_boy", getPackageName())) : (("1".equals(sex)) ? getString(ApplicationUtils
                .getResId("string", "browser_girl", getPackageName())) : getString(ApplicationUtils.getResId("string", "browser_notWrite", getPackageName())));

        if (email == null || "".equals(email.trim())) {
            email = getString(ApplicationUtils.getResId("string", "browser_notWrite", getPackageName()));
        }

        if (mobileNumber == null || "".equals(mobileNumber.trim())) {
            mobileNumber = getString(ApplicationUtils.getResId("string", "browser_notWrite", getPackageName()));
        }

        nickValue.setText(nickname);
        sexValue.setText(sexText);
        emailValue.setText(email);
        phoneValue.setText(mobileNumber);

    }

    /**
     * Binds each view by id name and registers this activity as the click listener for every
     * tappable view. onClick must compare against the same id names used here.
     */
    private void bindViews() {
        userIdView = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_tv_userid", getPackageName()));
        nicknameView = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_tv_nickname", getPackageName()));
        logoutButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_btn_logout", getPackageName()));
        shareView = (ImageView) findViewById(ApplicationUtils.getResId("id", "browser_usercenter_share", getPackageName()));
        finishButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_btn_editinfo_finish", getPackageName()));
        changePassButton = (Button) findViewById(ApplicationUtils.getResId("id", "browser_usercenter_personal_editchangepass", getPackageName()));
        nickLayout = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editnick", getPackageName()));
        sexLayout = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editsex", getPackageName()));
        emailLayout = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editemail", getPackageName()));
        phoneLayout = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editphone", getPackageName()));
        nickValue = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_tv_usercenter_personal_editnick", getPackageName()));
        sexValue = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_tv_usercenter_personal_editsex", getPackageName()));
        emailValue = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_tv_usercenter_personal_editemail", getPackageName()));
        phoneValue = (TextView) findViewById(ApplicationUtils.getResId("id", "browser_tv_usercenter_personal_editphone", getPackageName()));
        // Both the nickname row and the nickname title further down open the same nickname dialog.
        changePassButton.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    /**
     * An if/else chain on the clicked view's id. Ids are resolved at run time, so a switch on
     * constants is not possible here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ApplicationUtils.getResId("id", "browser_usercenter_personal_editchangepass", getPackageName())) {
            // 更改密码
            showChangePasswordDialog();
        } else if (id == ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editnick", getPackageName())) {
            // 昵称
            showNickDialog();
        } else if (id == ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editemail", getPackageName())) {
            // 邮箱
            showEmailDialog();
        } else if (id == ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editsex", getPackageName())) {
            // 性别
            showSexDialog();
        } else if (id == ApplicationUtils.getResId("id", "browser_rl_usercenter_personal_editphone", getPackageName())) {
            // 手机号码
            showMobileDialog();
        } else if (id == ApplicationUtils.getResId("id", "browser_btn_logout", getPackageName())) {
            // Marks the account offline before leaving the screen. This lets the next refreshInfo,
            // on this or another screen, route to login instead of showing stale data.
            UserAccount.setOnline(context, false, prefs);
            Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (id == ApplicationUtils.getResId("id", "browser_tv_nickname", getPackageName())) {
            showNickDialog();
        } else if (id == ApplicationUtils.getResId("id", "browser_btn_editinfo_finish", getPackageName())) {
            // Finishing editing needs no save step, because each field was already sent and stored
            // when its own dialog was confirmed.
            Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (id == ApplicationUtils.getResId("id", "browser_usercenter_share", getPackageName())) {
            // Passes the share body and subject strings to ConnectionFactory.share.
            ConnectionFactory.share(context, context.getString(ApplicationUtils.getResId("string", "browser_share_content_normal", getPackageName())), context
                    .getString(ApplicationUtils.getResId("string", "browser_text_shareSubject", getPackageName())));
        }
    }

    /**
     * Builds a password dialog from the shared dialog layout. On confirm it validates the new
     * password, sends it in a background task together with the stored userid and current
     * password, and stores the new password only if the change succeeds.
     */
    public void showChangePasswordDialog() {
        final EditText input = new EditText(this);
        // Every edit dialog uses the same "browser_dialog" style and "browser_persondialog"
        // layout. Each one differs only in its title and in the views placed into the inner
        // LinearLayout.
        final Dialog dialog = new Dialog(this, ApplicationUtils.getResId("style", "browser_dialog", context.getPackageName()));
        dialog.show();
        Window window = dialog.getWindow();
        // The button, title and container lookups below search this layout, so they must come
        // after setContentView.
        window.setContentView(ApplicationUtils.getResId("layout", "browser_persondialog", getPackageName()));
        Button sureButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_ok", getPackageName()));
        Button cancelButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_cancel", getPackageName()));
        TextView tv = (TextView) window.findViewById(ApplicationUtils.getResId("id", "browser_dialog_title", getPackageName()));
        tv.setText("修改密码");
        LinearLayout ll = (LinearLayout) window.findViewById(ApplicationUtils.getResId("id", "browser_persondialog_ll", getPackageName()));
        // The password input type masks the typed characters. The text from this field is used for
        // both validation and the request.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Clears whatever the layout places in the container so that only this dialog's input is
        // shown.
        ll.removeAllViews();
        ll.addView(input, 0);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any check. A rejected password is reported by
                // toast, and the user must reopen the dialog to try again.
                dialog.dismiss();
                boolean connectionFlag = ConnectionFactory.isNetworkAvailable(context, true);
                if (connectionFlag) {
                    // validatePassword returns an error message to show, or null when the trimmed
                    // text is acceptable. Note that the text sent and stored further down is
                    // untrimmed.
                    String errorString = ConnectionFactory.validatePassword(input.getText().toString().trim());
                    if (errorString != null) {
                        Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                    } else {
                        new AsyncTask<Context, Void, Boolean>() {
                            private ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                if (progressDialog == null) {
                                    progressDialog = ProgressDialog.show(context, "提示", "正在修改...");
                                }
                            }

                            @Override
                            protected Boolean doInBackground(Context... params) {
                                // The account is built from the stored userid and "pass", and the
                                // new text is passed in. Only a return value of 5 counts as
                                // success; any other value is treated as failure.
                                if (UserAccount.changePassword(new UserAccount(prefs.getString("userid", ""), prefs.getString("pass", "")), input.getText().toString(), context) == 5) {
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Stores the new password under "pass" because later change
                                // requests build the account from that key. Without this, a second
                                // change in a row would send the old password.
                                if (result) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("pass", input.getText().toString());
                                    editor.commit();
                                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute(context);
                    }
                } else {
                    Toast.makeText(context, "网络错误！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the nickname dialog prefilled with the stored nickname. A non-blank value under 16
     * characters is sent as change type 1 and stored under "nickname".
     */
    public void showNickDialog() {
        final EditText input = new EditText(this);
        final Dialog dialog = new Dialog(this, ApplicationUtils.getResId("style", "browser_dialog", context.getPackageName()));
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(ApplicationUtils.getResId("layout", "browser_persondialog", getPackageName()));
        Button sureButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_ok", getPackageName()));
        Button cancelButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_cancel", getPackageName()));
        TextView tv = (TextView) window.findViewById(ApplicationUtils.getResId("id", "browser_dialog_title", getPackageName()));
        tv.setText(ApplicationUtils.getResId("string", "browser_changeNick", getPackageName()));
        LinearLayout ll = (LinearLayout) window.findViewById(ApplicationUtils.getResId("id", "browser_persondialog_ll", getPackageName()));
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Prefills the current nickname and puts the cursor at its end, so the user can append or
        // delete without first tapping at the end.
        input.setText(prefs.getString("nickname", ""));
        input.setSelection(input.length());
        ll.removeAllViews();
        ll.addView(input, 0);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The blank check uses the trimmed text, but the length check and the upload use
                // the raw text. For example, "  Ann" passes the check and is sent with its leading
                // spaces.
                if (input.getText().toString() != null && !"".equals(input.getText().toString().trim())) {
                    // The length counts UTF-16 chars. A 15-char name is accepted, while a 16-char
                    // name is rejected with the toast.
                    if (input.getText().length() >= 16) {
                        Toast.makeText(context, "昵称必须小于16个字符", Toast.LENGTH_SHORT).show();
                    } else {
                        uploadInfo(1, input.getText().toString(), "nickname");
                    }
                } else {
                    Toast.makeText(context, ApplicationUtils.getResId("string", "browser_NickNull", context.getPackageName()), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the email dialog prefilled with the stored email. A non-blank value matching the
     * pattern below is sent as change type 2 and stored under "email".
     */
    public void showEmailDialog() {
        final EditText input = new EditText(this);
        // Sets the email variation on its own, with no input class, just as the call reads.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        input.setText(prefs.getString("email", ""));
        input.setSelection(input.length());
        final Dialog dialog = new Dialog(this, ApplicationUtils.getResId("style", "browser_dialog", context.getPackageName()));
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(ApplicationUtils.getResId("layout", "browser_persondialog", getPackageName()));
        Button sureButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_ok", getPackageName()));
        Button cancelButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_cancel", getPackageName()));
        TextView tv = (TextView) window.findViewById(ApplicationUtils.getResId("id", "browser_dialog_title", getPackageName()));
        tv.setText(ApplicationUtils.getResId("string", "browser_changeEmail", getPackageName()));
        LinearLayout ll = (LinearLayout) window.findViewById(ApplicationUtils.getResId("id", "browser_persondialog_ll", getPackageName()));
        ll.removeAllViews();
        ll.addView(input, 0);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Empty or whitespace-only input shows the "email empty" toast. Anything else is
                // tested against the pattern.
                if (input.getText().toString() != null && !"".equals(input.getText().toString().trim())) {
                    String reg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
                    Pattern pattern = Pattern.compile(reg);
                    // The match uses the untrimmed text, so a trailing space makes an otherwise
                    // valid address fail.
                    if (pattern.matcher(input.getText().toString()).matches()) {
                        uploadInfo(2, input.getText().toString(), "email");
                    } else {
                        Toast.makeText(context, ApplicationUtils.getResId("string", "browser_emailbad", context.getPackageName()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, ApplicationUtils.getResId("string", "browser_emailNull", context.getPackageName()), Toast.LENGTH_SHORT).show();
                }

            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Opens the phone dialog prefilled with the stored number. A changed number of 11 digits with
     * an accepted prefix goes to verifyAndUpdateInfo as type 5, keyed "mobilenumber".
     */
    public void showMobileDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        // This later call replaces the email variation set above, so the keyboard is numeric.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(prefs.getString("mobilenumber", ""));
        input.setSelection(input.length());
        // An empty white TextView is added above the input, as the first child of the container.
        TextView emptyTip = new TextView(this);
        emptyTip.setTextColor(Color.WHITE);
        input.setLayoutParams(lp);
        final Dialog dialog = new Dialog(this, ApplicationUtils.getResId("style", "browser_dialog", context.getPackageName()));
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(ApplicationUtils.getResId("layout", "browser_persondialog", getPackageName()));
        Button sureButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_ok", getPackageName()));
        Button cancelButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_cancel", getPackageName()));
        TextView tv = (TextView) window.findViewById(ApplicationUtils.getResId("id", "browser_dialog_title", getPackageName()));
        tv.setText(ApplicationUtils.getResId("string", "browser_changemobile", getPackageName()));
        TextView text = (TextView) window.findViewById(ApplicationUtils.getResId("id", "browser_dialog_title", getPackageName()));
        LinearLayout ll = (LinearLayout) window.findViewById(ApplicationUtils.getResId("id", "browser_persondialog_ll", getPackageName()));
        ll.removeAllViews();
        ll.addView(emptyTip);
        ll.addView(input);
        sureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The blank check comes first, then the unchanged check, and only then the
                // pattern. A number equal to the stored one is rejected before any network work.
                if (input.getText().toString() != null && !"".equals(input.getText().toString().trim())) {
                    String currentMobileNumber = prefs.getString("mobilenumber", "");
                    // Compares the trimmed input with the stored number exactly. For example, a
                    // stored "13800000000" and an entered "13800000000 " count as unchanged.
                    if (currentMobileNumber.equals(input.getText().toString().trim())) {
                        Toast.makeText(context, ApplicationUtils.getResId("string", "browser_mobileNotModify", context.getPackageName()), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Accepts 11 digits made of a 3-digit prefix and 8 more digits. The prefix is
                    // 130–139, 15x other than 154, or 180 or 185–189. For example, "18512345678"
                    // matches, while "15412345678" and "18112345678" do not.
                    String reg = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
                    Pattern pattern = Pattern.compile(reg);
                    if (pattern.matcher(input.getText().toString()).matches()) {
                        // The phone number goes through verifyAndUpdateInfo rather than
                        // uploadInfo, because it may first need binding to the account.
                        verifyAndUpdateInfo(5, input.getText().toString(), "mobilenumber");
                    } else {
                        Toast.makeText(context, ApplicationUtils.getResId("string", "browser_mobileBad", context.getPackageName()), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, ApplicationUtils.getResId("string", "browser_mobileNull", context.getPackageName()), Toast.LENGTH_LONG).show();
                }

            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens a two-choice dialog and sends "0" for the first button or "1" for the second as change
     * type 3, stored under "sex". This matches the codes refreshInfo maps to labels.
     */
    public void showSexDialog() {
        final RadioGroup radioGroup = new RadioGroup(this);
        final RadioButton radioButton1 = new RadioButton(this);
        radioButton1.setText(ApplicationUtils.getResId("string", "browser_boy", getPackageName()));
        radioGroup.addView(radioButton1);
        RadioButton radioButton2 = new RadioButton(this);
        radioButton2.setText(ApplicationUtils.getResId("string", "browser_girl", getPackageName()));
        radioGroup.addView(radioButton2);
        // A stored value parsing to 0, or no stored value (default "0"), preselects the first
        // button. Any other number preselects the second. The buttons are added to the group
        // first, so check() can find them by their ids.
        if (Integer.parseInt(prefs.getString("sex", "0")) == 0) {
            radioGroup.check(radioButton1.getId());
        } else {
            radioGroup.check(radioButton2.getId());
        }
        final Dialog dialog = new Dialog(this, ApplicationUtils.getResId("style", "browser_dialog", context.getPackageName()));
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(ApplicationUtils.getResId("layout", "browser_persondialog", getPackageName()));
        Button sureButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_ok", getPackageName()));
        Button cancelButton = (Button) window.findViewById(ApplicationUtils.getResId("id", "browser_btn_cancel", getPackageName()));
        TextView tv = (TextView) window.findViewById(ApplicationUtils.getResId("id", "browser_dialog_title", getPackageName()));
        tv.setText(ApplicationUtils.getResId("string", "browser_changeSex", getPackageName()));
        LinearLayout ll = (LinearLayout) window.findViewById(ApplicationUtils.getResId("id", "browser_persondialog_ll", getPackageName()));
        ll.removeAllViews();
        ll.addView(radioGroup, 0);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the first button is tested. Any state other than the first being checked
                // sends "1".
                if (radioButton1.isChecked()) {
                    uploadInfo(3, "0", "sex");
                } else {
                    uploadInfo(3, "1", "sex");
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts a profile change with the fields "choose" (the type code), "info" (the new value) and
     * "userid" (from the preferences). On success it updates the label for that type, writes the
     * value under key and shows a toast. The type codes used here are 1 for nickname, 2 for email,
     * 3 for sex and 5 for phone.
     */
    public void uploadInfo(final int type, final String value, final String key) {
        // With no network, only a toast is shown. Nothing is sent or stored, and the label keeps
        // its old text.
        boolean connectionFlag = ConnectionFactory.isNetworkAvailable(context, true);
        if (connectionFlag) {
            new AsyncTask<Context, Void, Boolean>() {
                ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(context, "提示", "正在修改...");
                    }
                }

                @Override
                protected Boolean doInBackground(Context... params) {
                    // The flag starts as false, so any reply other than the exact success string
                    // leaves the change unsaved.
                    Boolean flag = false;
                    ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                    list.add(new BasicNameValuePair("choose", type + ""));
                    list.add(new BasicNameValuePair("info", value));
                    list.add(new BasicNameValuePair("userid", prefs.getString("userid", "")));
                    // Runs on the background thread. The userid is read from the preferences at
                    // this moment, not when the dialog was opened.
                    String result = ConnectionFactory.post("http://203.0.113.10/UserCenter/changeInfo.php", context, list);
                    // Success is an exact, case-sensitive string match. A reply with extra
                    // whitespace or a different code counts as failure.
                    if (result.equals("200.1")) {
                        flag = true;
                    }
                    return flag;
                }

                @Override
                protected void onPostExecute(Boolean flag) {
                    // Runs on the main thread, so views can be updated here. The label and the
                    // preference are written only on success, which keeps them consistent with the
                    // server.
                    if (flag) {
                        if (type == 1) {
                            nickValue.setText(value);
                            nicknameView.setText(value);
                        } else if (type == 3) {
                            // The sex label is chosen from the value this task received. "0"
                            // selects the boy string and anything else the girl string.
                            if (value == "0") {
                                sexValue.setText(ApplicationUtils.getResId("string", "browser_boy", context.getPackageName()));
                            } else {
                                sexValue.setText(ApplicationUtils.getResId("string", "browser_girl", context.getPackageName()));
                            }

                        } else if (type == 2) {
                            emailValue.setText(value);
                        } else if (type == 5) {
                            phoneValue.setText(value);
                        }
                        // Writes the value under the caller's key. The next refreshInfo reads this
                        // key and shows the same value after the screen resumes.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(key, value);
                        editor.commit();
                        Toast.makeText(context, ApplicationUtils.getResId("string", "browser_changeSucc", context.getPackageName()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, ApplicationUtils.getResId("string", "browser_changeFail", context.getPackageName()), Toast.LENGTH_SHORT).show();
                    }
                    // The progress dialog is closed after either outcome, once the toast has been
                    // queued.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            }.execute(context);
        } else {
            Toast.makeText(context, ApplicationUtils.getResId("string", "browser_netError", getPackageName()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like uploadInfo but first makes sure the phone number is linked to the account. When
     * no number is stored yet, bindMobile must return 1 before the change is posted. If the bind
     * fails, nothing is posted and the failure toast appears.
     */
    public void verifyAndUpdateInfo(final int type, final String value, final String key) {
        if (ConnectionFactory.isNetworkAvailable(context, true))
            new AsyncTask<Context, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Context... params) {
                    boolean verified = false;
                    UserAccount account = new UserAccount();
                    account.userId = prefs.getString("userid", "");
                    account.mobileNumber = value;

                    // The bind call receives the account, holding the stored userid and the new
                    // number, plus the "browser_JoinApp" string. A return of exactly 1 counts as
                    // verified.
                    String formerMobileNumber = prefs.getString("mobilenumber", "");
                    // Without a stored number the new one has to be bound to the account first
                    if (formerMobileNumber != null && !"".equals(formerMobileNumber.trim()))
                        verified = true;
                    else
                        verified = UserAccount.bindMobile(account, context.getString(ApplicationUtils.getResId("string", "browser_JoinApp", context.getPackageName())), context) == 1;
                    // Posts the same three fields as uploadInfo. Only the exact "200.1" reply
                    // makes the task return true.
                    if (verified) {
                        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                        list.add(new BasicNameValuePair("choose", type + ""));
                        list.add(new BasicNameValuePair("info", value));
                        list.add(new BasicNameValuePair("userid", prefs.getString("userid", "")));
                        String result = ConnectionFactory.post("http://203.0.113.10/UserCenter/changeInfo.php", context, list);
                        if (result.equals("200.1"))
                            return true;
                    }
                    return false;

                }

                @Override
                protected void onPostExecute(Boolean flag) {
                    // Declared further down, this field is set in onPreExecute, which the
                    // framework runs before doInBackground and onPostExecute.
                    if (this.progressDialog != null && this.progressDialog.isShowing())
                        this.progressDialog.dismiss();
                    if (!flag)
                        Toast.makeText(context, ApplicationUtils.getResId("string", "browser_changeFail", context.getPackageName()), Toast.LENGTH_SHORT).show();
                    else {
                        if (type == 1)
                            nickValue.setText(value);
                        else if (type == 3) {
                            if (value == "0")
                                sexValue.setText(ApplicationUtils.getResId("string", "browser_boy", context.getPackageName()));
                            else
                                sexValue.setText(ApplicationUtils.getResId("string", "browser_girl", context.getPackageName()));
                        } else if (type == 2)
                            emailValue.setText(value);
                        else if (type == 5) {
                            phoneValue.setText(value);
                        }
                        Toast.makeText(context, ApplicationUtils.getResId("string", "browser_changeSucc", context.getPackageName()), Toast.LENGTH_SHORT).show();
                        // Storing "mobilenumber" here means later calls find a stored number and
                        // skip the bind step.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(key, value);
                        editor.commit();
                    }
                    if (progressDialog != null)
                        progressDialog.cancel();
                }

                // Belongs to this anonymous task, so each phone update has its own progress
                // dialog.
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = ProgressDialog.show(context, "提示", "正在修改...");
                }

            }.execute(context);

        else
            Toast.makeText(context, ApplicationUtils.getResId("string", "browser_netError", getPackageName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Refreshes on every resume, not only in onCreate. Returning from LoginActivity, or any other
     * screen that changes the preferences, therefore shows current values or redirects again when
     * the account is offline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshInfo();
    }
}
