/*
 * Dialog base that keeps the creating context when it is a ContextThemeWrapper. It shows and hides
 * one LoadingDialog over that context through showLoading and hideLoading.
 */
package com.evredex.swappmarket.base;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.dialog.LoadingDialog;

public class BaseDialog extends Dialog {

    private LoadingDialog loadingDialog = new LoadingDialog();
    ContextThemeWrapper context;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // With any other Context the field stays null, and showLoading then passes null on to
        // LoadingDialog.
        if (context instanceof ContextThemeWrapper) {
            this.context = (ContextThemeWrapper) context;
        }
    }

    public BaseDialog(ContextThemeWrapper context) {
        // This constructor always applies the base_dialog style.
        super(context, R.style.base_dialog);
        this.context = context;
    }

    protected void showLoading() {
        loadingDialog.showDialog(context);
    }

    protected void showLoading(String message) {
        loadingDialog.showLoading(context, message);
    }

    protected void hideLoading() {
        loadingDialog.dismiss();
    }
}
