/*
 * Bus event reporting that an installed package was updated or removed; MarketEventListener
 * branches on its action.
 */
package com.evredex.swappmarket.event;

import android.text.TextUtils;

import com.evredex.swappmarket.model.appinfo.InstallAppInfo;

public class PackageChangeEvent {

    public final static int ACTION_UPDATE = 0;
    public final static int ACTION_REMOVE = 1;

    public int action;//ACTION_REMOVE, ACTION_UPDATE
    public InstallAppInfo installApp;
    public int position;

    public PackageChangeEvent(int action, InstallAppInfo installApp) {
        this.action = action;
        this.installApp = installApp;
    }

    /**
     * Always records a removal; position holds the item's index, and the other constructor leaves
     * it 0.
     */
    public PackageChangeEvent(InstallAppInfo installApp, int position) {
        this.action = ACTION_REMOVE;
        this.installApp = installApp;
        this.position = position;
    }

    public boolean matchesPackage(String packageName) {
        // isValid runs first, so a null installApp or an empty package name yields false instead
        // of throwing.
        return isValid() && !TextUtils.isEmpty(packageName) && installApp.getPackageName().equals(packageName);
    }

    public boolean isValid() {
        // Version code 0 passes; only negative codes are rejected.
        return installApp != null && !TextUtils.isEmpty(installApp.getPackageName()) && installApp.getVersionCode() >= 0;
    }
}
