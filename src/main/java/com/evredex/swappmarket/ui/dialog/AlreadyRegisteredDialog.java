package com.evredex.swappmarket.ui.dialog;

import android.app.Activity;

import com.evredex.swappmarket.base.MessageDialog;

/**
 * Shown on the registration page when the number is already registered. Confirm closes the page,
 * which goes back to the login screen that opened it.
 */
public class AlreadyRegisteredDialog extends MessageDialog {

    public AlreadyRegisteredDialog() {
        setTexts("提示", "该手机号码已注册，请直接登录", "去登录");
    }

    @Override
    public void onConfirmClick() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
