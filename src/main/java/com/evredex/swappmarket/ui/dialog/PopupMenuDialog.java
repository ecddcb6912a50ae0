package com.evredex.swappmarket.ui.dialog;

import android.content.Context;
import android.view.View;

import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.utils.AppUtils;

/**
 * One-item menu ("open") placed next to a row of the installed-apps list.
 */
public class PopupMenuDialog extends RowMenuDialog {

    private InstallAppInfo item;

    public PopupMenuDialog(Context context) {
        super(context, "打开");
    }

    public void showAt(View anchor, InstallAppInfo app) {
        item = app;
        showNextTo(anchor);
    }

    @Override
    protected void onItemClick() {
        if (item != null) {
            AppUtils.launchApp(item.getPackageName(), context);
        }
    }
}
