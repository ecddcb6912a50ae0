/*
 * Account-and-password login screen that prefills the account field, enables the login button only
 * while both fields hold usable input, and sends a User.LoginReq through AppRuntime.subscribe.
 * Both callbacks of that subscription unlock the form. On an OK response the account and the user
 * profile are saved to preferences and AppRuntime. The screen then either routes to
 * PerfectInfoActivity when the nickname is empty or finishes with RESULT_OK. The loginEnabled flag
 * and the disabled inputs block a second submit while a request is pending, and prefs must be
 * assigned in onCreate before initViews reads it.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.service.SyncService;
import com.evredex.swappmarket.ui.dialog.RegisterPromptDialog;
import com.evredex.swappmarket.utils.DeviceAccount;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.User;

import rx.functions.Action1;

public class LoginActivity extends TitleBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView loginBtn;
    private TextView qqBtn;
    private TextView forgetBtn;
    private TextView registerBtn;
    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView accountClear;
    private ImageView qqImage;
    private CheckBox echoCheckBox;
    /**
     * Private preference file "userAccount"; only the key "account" is used here, written after an
     * OK login and read on the next start to prefill the account field.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = getSharedPreferences("userAccount", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        setTitleResource(R.string.login_title);
        setupTitleBar();
        forgetBtn = (TextView) findViewById(R.id.login_forget_btn);
        forgetBtn.setOnClickListener(this);
        registerBtn = (TextView) findViewById(R.id.login_to_register);
        registerBtn.setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.login_account_edittext);
        // Prefers the account saved by the last OK login; when nothing was saved (empty default)
        // it falls back to DeviceAccount.
        String account = prefs.getString("account", "");
        accountEdit.setText(account);
        if (TextUtils.isEmpty(accountEdit.getText())) {
            accountEdit.setText(new DeviceAccount(this).getAccount());
        }
        // The watcher is attached after the prefill, so those setText calls never trigger it,
        // which is why the clear icon's visibility is set by hand just below.
        accountEdit.addTextChangedListener(accountWatcher);
        accountClear = (ImageView) findViewById(R.id.login_account_clear);
        accountClear.setOnClickListener(this);
        Editable accountText = accountEdit.getText();
        if (!TextUtils.isEmpty(accountText)) {
            // Puts the caret at the end of the prefilled account.
            Selection.setSelection(accountText, accountText.length());
            accountClear.setVisibility(View.VISIBLE);
        } else {
            accountClear.setVisibility(View.GONE);
        }
        accountEdit.postInvalidate();
        passwordEdit = (EditText) findViewById(R.id.login_pwd_edittext);
        passwordEdit.addTextChangedListener(passwordWatcher);
        echoCheckBox = (CheckBox) findViewById(R.id.login_pwd_echo_checkbox);
        echoCheckBox.setOnCheckedChangeListener(this);
        qqBtn = (TextView) findViewById(R.id.login_qq);
        qqBtn.setOnClickListener(this);
        qqImage = (ImageView) findViewById(R.id.login_qq_image);
        qqImage.setOnClickListener(this);
        loginBtn = (TextView) findViewById(R.id.login_login_btn);
        loginBtn.setOnClickListener(this);
        // Starts disabled even with a prefilled account; only the two watchers enable it.
        loginBtn.setEnabled(false);
        // Masked by default, matching the unchecked echo checkbox.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Dispatches by view id, then passes every click on to TitleBackActivity.onClick as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_account_clear:
                accountEdit.setText("");
                accountClear.setVisibility(View.GONE);
                break;
            case R.id.login_login_btn:
                // loginEnabled is false while a request is in flight, so repeated taps send
                // nothing.
                if (loginEnabled) {
                    attemptLogin();
                }
                break;
            case R.id.login_to_register:
                Intent mIntent = new Intent(this, RegisterH5Activity.class);
                startActivity(mIntent);
                break;
            case R.id.login_forget_btn:
                // Opens the password-reset page in a browser.
                SystemUtils.openBrowser(LoginActivity.this, "http://passport.example/front/swpaysdk/forgetPwd/index.jsp");
                break;
            case R.id.login_qq_image:
                Intent QQIntent = new Intent(this, LoginQQActivity.class);
                startActivity(QQIntent);
                break;
            case R.id.login_qq:
                Intent QQInt = new Intent(this, LoginQQActivity.class);
                startActivity(QQInt);
                break;
        }
        super.onClick(v);
    }

    /**
     * Set to false in attemptLogin before the request and back to true by either callback.
     */
    private Boolean loginEnabled = true;

    private void attemptLogin() {
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        // Together the length tests reject any password under six characters, measured after
        // trimming. For example, "  abcde  " has length 9, so the watcher enables the button, but
        // after trimming it is 5 long and is refused here.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || password.length() < 4 || password.length() < 6) {
            ToastUtils.showToast(getString(R.string.login_no_info_toast));
            return;
        }
        showProgress();
        // Locks the form until one of the two callbacks below runs.
        loginEnabled = false;
        passwordEdit.setEnabled(false);
        accountEdit.setEnabled(false);
        accountClear.setEnabled(false);
        echoCheckBox.setEnabled(false);
        User.LoginReq loginReq = User.LoginReq.newBuilder()
                .setUsername(account)
                .setPassword(password)
                .build();
        // The request is tagged with this task id; the first Action1 receives the decoded
        // LogonRes, the second any Throwable.
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.LOGIN.getApiCode(), loginReq, User.LogonRes.class,
                new Action1<User.LogonRes>() {
                    @Override
                    public void call(User.LogonRes logonRes) {
                        onLogon(logonRes);
                    }

                    public void onLogon(User.LogonRes loginRes) {
                        Logger.logError("loginRes = _" + loginRes.getCode() + "_" + loginRes.getMsg());
                        // Each response re-enables the inputs before switching on the code.
                        loginEnabled = true;
                        passwordEdit.setEnabled(true);
                        accountEdit.setEnabled(true);
                        accountClear.setEnabled(true);
                        echoCheckBox.setEnabled(true);
                        switch (loginRes.getCode()) {
                            case OK:
                                // Only an OK response stores the account, so the next launch
                                // prefills it.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("account", account);
                                editor.apply();
                                String token = loginRes.getToken();
                                int gender = loginRes.getUser().getGender().getNumber();
                                String userName = loginRes.getUser().getUsername();
                                String nickName = loginRes.getUser().getNickname();
                                String headUrl = loginRes.getUser().getHeadUrl();
                                // The profile is written both to PrefsHelper and to AppRuntime;
                                // AppRuntime.setUserName receives the token.
                                PrefsHelper helper = new PrefsHelper(LoginActivity.this);
                                helper.putString("userName", userName);
                                helper.putString("token", token);
                                helper.putInt("gender", gender);
                                helper.putString("nickName", nickName);
                                helper.putString("headUrl", headUrl);
                                AppRuntime.setUserName(token);
                                AppRuntime.saveUserInfo(nickName, userName, headUrl, gender);
                                // A user with a token but no nickname goes to PerfectInfoActivity
                                // instead of returning RESULT_OK.
                                if (token != null && SystemUtils.isEmptyString(nickName)) {
                                    //跳转
                                    Intent intent = new Intent(LoginActivity.this, PerfectInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    EventLogger.logEvent("300113", userName);
                                    ToastUtils.showToast("登录成功");
                                    // RESULT_OK reports success to a caller that started this
                                    // screen for a result; the download-state event and
                                    // SyncService start only after AppRuntime holds the new user.
                                    LoginActivity.this.setResult(RESULT_OK);
                                    EventPoster.postDownloadState();
                                    SyncService.start(LoginActivity.this);
                                    hideProgress();
                                    finish();
                                }
                                break;
                            case TIMEOUT:
                                hideProgress();
                                // TIMEOUT hands over to SystemUtils.onLoginExpired.
                                SystemUtils.onLoginExpired();
                                break;
                            case FAIL:
                                hideProgress();
                                // One specific server message opens RegisterPromptDialog; any
                                // other failure message is shown as a toast.
                                if ("手机登录功能未开启".equals(loginRes.getMsg())) {
                                    new RegisterPromptDialog().showDialog(getSupportFragmentManager());
                                } else {
                                    ToastUtils.showToast(loginRes.getMsg());
                                }
                                break;
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onFailure(throwable);
                    }

                    public void onFailure(Throwable error) {
                        // A transport error unlocks the form the same way a response does.
                        hideProgress();
                        loginEnabled = true;
                        passwordEdit.setEnabled(true);
                        accountEdit.setEnabled(true);
                        accountClear.setEnabled(true);
                        echoCheckBox.setEnabled(true);
                        Logger.logError("error = " + error.toString());
                        // The toast depends on AppRuntime.getDeviceInfo().available: when true the
                        // error is reported as a timeout, otherwise the user is asked to check the
                        // network settings.
                        if (AppRuntime.getDeviceInfo().available) {
                            ToastUtils.showToast("网络连接超时，请稍候再试");
                        } else {
                            ToastUtils.showToast("网络没准备好，请检查网络设置");
                        }
                    }
                }
        );
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        updatePasswordVisibility();
    }


    /**
     * Switches between plain and masked display to follow the checkbox, then puts the caret at the
     * end of any entered password and requests a redraw.
     */
    private void updatePasswordVisibility() {
        if (echoCheckBox.isChecked()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        Editable passwordText = passwordEdit.getText();
        if (!TextUtils.isEmpty(passwordText)) {
            Selection.setSelection(passwordText, passwordText.length());
        }
        passwordEdit.postInvalidate();
    }

    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s and trims it, so an account of only spaces counts as
            // empty. This watcher needs only a non-empty password, while the password watcher also
            // needs six characters, so the button follows whichever field changed last;
            // attemptLogin still enforces the minimum.
            if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                loginBtn.setEnabled(false);
                accountClear.setVisibility(View.GONE);
            } else {
                accountClear.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    loginBtn.setEnabled(false);
                } else {
                    loginBtn.setEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A blank field after trimming disables the button; otherwise the untrimmed length
            // must be at least 6 and the account non-empty. Example: "12345" keeps it disabled,
            // while "123456" with an account enables it.
            if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                loginBtn.setEnabled(false);
            } else {
                if (passwordEdit.getText().length() >= 6) {
                    if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                        loginBtn.setEnabled(false);
                    } else {
                        loginBtn.setEnabled(true);
                    }
                } else {
                    loginBtn.setEnabled(false);
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // beforeTextChanged sees the old text and afterTextChanged the new one, so the final
            // icon follows the new content: the empty-input icon when blank, the visibility
            // selector otherwise.
            if (TextUtils.isEmpty(s)) {
                echoCheckBox.setBackgroundResource(R.mipmap.login_password_uninput_btn);
            } else {
                echoCheckBox.setBackgroundResource(R.drawable.login_pwd_visible_selector);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                echoCheckBox.setBackgroundResource(R.mipmap.login_password_uninput_btn);
            } else {
                echoCheckBox.setBackgroundResource(R.drawable.login_pwd_visible_selector);
            }
        }
    };

}
