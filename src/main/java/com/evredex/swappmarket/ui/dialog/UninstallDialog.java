package com.evredex.swappmarket.ui.dialog;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.MessageDialog;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.utils.ApkManager;

import java.util.HashMap;

/**
 * Confirms uninstalling an installed app. On confirm the app is uninstalled through root; when
 * that fails the system uninstall screen is opened instead. While it runs, the package is kept in
 * the shared map with false, which the list reads to show the button as busy.
 */
public class UninstallDialog extends MessageDialog {

    private TextView uninstallView;
    private InstallAppInfo app;
    private HashMap<String, Boolean> uninstalling;

    public UninstallDialog() {
    }

    /**
     * Sets the app to uninstall, the row's button and the list's state map. Returns this.
     */
    public UninstallDialog showUninstall(TextView uninstallView, InstallAppInfo app, HashMap<String, Boolean> uninstalling) {
        this.uninstallView = uninstallView;
        this.app = app;
        this.uninstalling = uninstalling;
        String name = app.getName() == null ? "" : app.getName();
        setTexts("卸载应用", "确认卸载" + name + "？", "卸载");
        return this;
    }

    @Override
    public void onConfirmClick() {
        if (app == null) {
            return;
        }
        final String packageName = app.getPackageName();
        if (uninstalling != null) {
            uninstalling.put(packageName, false);
        }
        if (uninstallView != null) {
            uninstallView.setEnabled(false);
            uninstallView.setText("卸载中...");
            uninstallView.setBackgroundResource(R.color.bg_white);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final TextView view = uninstallView;
        final HashMap<String, Boolean> states = uninstalling;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean removed = ApkManager.uninstallAsRoot(packageName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the package-removed event drops the row.
                        if (!removed) {
                            if (states != null) {
                                states.remove(packageName);
                            }
                            if (view != null) {
                                view.setEnabled(true);
                                view.setText("卸载");
                                view.setBackgroundResource(R.drawable.btn_unistall_state_selector);
                            }
                            ApkManager.uninstallByIntent(packageName);
                        }
                    }
                });
            }
        }).start();
    }
}
