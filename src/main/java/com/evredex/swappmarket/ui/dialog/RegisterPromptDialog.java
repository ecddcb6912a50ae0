package com.evredex.swappmarket.ui.dialog;

import android.content.Intent;

import com.evredex.swappmarket.base.MessageDialog;
import com.evredex.swappmarket.ui.activity.RegisterH5Activity;

/**
 * Shown when the server has phone login switched off for the account; confirm opens registration.
 */
public class RegisterPromptDialog extends MessageDialog {

    public RegisterPromptDialog() {
        setTexts("提示", "该账号未开启手机登录功能，请先注册账号", "去注册");
    }

    @Override
    public void onConfirmClick() {
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), RegisterH5Activity.class));
        }
    }
}
