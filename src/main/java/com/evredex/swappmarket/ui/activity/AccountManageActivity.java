package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.utils.ToastUtils;

/**
 * Account hub of the manager centre: profile (UserInfoActivity), security centre
 * (SafeSettingActivity) and logout. Without a logged-in user it opens the login screen instead.
 */
public class AccountManageActivity extends TitleBackActivity {

    private TextView profileRow;
    private TextView securityRow;
    private TextView logoutButton;
    private TextView userText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the login check: TitleBackActivity's onDestroy reads the title bar's views.
        setContentView(R.layout.activity_account_manage);
        if (!AppRuntime.hasUserName()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setTitleResource(R.string.account_manage);
        userText = (TextView) findViewById(R.id.txt_account_user);
        profileRow = (TextView) findViewById(R.id.txt_account_profile);
        securityRow = (TextView) findViewById(R.id.txt_account_security);
        logoutButton = (TextView) findViewById(R.id.txt_account_logout);
        profileRow.setOnClickListener(this);
        securityRow.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile screen may have changed the nickname.
        if (userText != null) {
            UserInfo userInfo = AppRuntime.getUserInfo();
            String name = userInfo.getNickName();
            if (TextUtils.isEmpty(name)) {
                name = userInfo.getUserName();
            }
            userText.setText(getString(R.string.account_current, name == null ? "" : name));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == profileRow) {
            startActivity(new Intent(this, UserInfoActivity.class));
        } else if (v == securityRow) {
            startActivity(new Intent(this, SafeSettingActivity.class));
        } else if (v == logoutButton) {
            logout();
        }
    }

    /**
     * Drops the local session and tells the favourite/history pages to reload their local lists.
     */
    private void logout() {
        AppRuntime.clearUserSession();
        EventPoster.postDownloadState();
        ToastUtils.showToast("已退出登录");
        finish();
    }
}
