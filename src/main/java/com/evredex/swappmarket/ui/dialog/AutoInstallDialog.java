package com.evredex.swappmarket.ui.dialog;

import android.support.v4.app.FragmentManager;

import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.base.MessageDialog;

/**
 * Explains auto install; confirm is meant to lead to the accessibility settings, which the
 * caller's listener opens.
 */
public class AutoInstallDialog extends MessageDialog {

    public AutoInstallDialog() {
        setTexts("开启自动安装", "开启辅助功能后，下载完成的应用将自动安装。请在辅助功能中找到本应用并开启。", "立即开启");
    }

    /**
     * Shows the dialog.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        showDialog(fragmentManager);
    }

    /**
     * Gets onConfirm when the user agrees to open the settings, onCancel otherwise.
     */
    public static class AutoInstallListener extends BaseDialogFragment.DialogCallback {
    }
}
