package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

/**
 * Told QQ is missing after the group number was copied; confirm is labelled for downloading QQ.
 */
public class QqGroupDialog extends MessageDialog {

    public QqGroupDialog() {
        setTexts("提示", "已将QQ群号复制到剪贴板，检测到手机没有安装QQ，点击下方按钮进行下载","下载QQ");
    }

    @Override
    public void onConfirmClick() {
        // The confirm button triggers no action in this dialog.
    }
}
