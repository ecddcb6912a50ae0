package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;

import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.utils.ToastUtils;

/**
 * Stand-in for QQ sign-in, which this build does not offer: says so and closes, leaving the user
 * on the account login screen.
 */
public class LoginQQActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.showToast("暂不支持QQ登录，请使用账号密码登录");
        finish();
    }
}
