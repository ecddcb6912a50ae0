/*
 * Turns package added, removed and replaced broadcasts into InstallAppInfo objects and posts them
 * through EventPoster with a code: 0 for install or replace, 1 for removal. For installs, details
 * are read from the installed PackageInfo. Removals carry only the package name, since the package
 * is gone.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PackageUtils;

import java.io.File;

public class PackageDelegateImpl implements PackageDelegate {

    @Override
    public void handle(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // A package broadcast's data is a package: URI, so for "package:com.example.app" the
        // scheme-specific part is "com.example.app"; a null data URI would throw here.
        String packageName = uri.getSchemeSpecificPart();
        // 0：安装或替换，1：卸载
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            dispatchPackageEvent(packageName, context, 0);
        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            dispatchPackageEvent(packageName, context, 1);
        } else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
            dispatchPackageEvent(packageName, context, 0);
        }
    }

    /**
     * packageAdded is the action code, so 1 means removed despite the parameter's name; any other
     * value is treated as an install.
     */
    public void dispatchPackageEvent(String packageName, Context context, int packageAdded) {

        InstallAppInfo item = null;
        // Only the package name is set for a removal, because it can no longer be looked up.
        if (packageAdded == 1) {
            item = new InstallAppInfo();
            item.packageName = packageName;
            Logger.logDebug("接收到卸载成功事件 包名：" + packageName);
        } else {
            PackageInfo pm = PackageUtils.getPackageInfo(packageName, context);
            // isAcceptable returns true for every input, so an item is always created on this
            // path.
            if (isAcceptable(pm)) {
                item = new InstallAppInfo();
                item.setPackageName(packageName);
                // When the lookup returns null, the item still goes out, carrying only its package
                // name.
                if (pm != null) {
                    item.setVersionCode(pm.versionCode);
                    String appName = pm.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    item.setName(appName);
                    item.setVersionName(pm.versionName);
                    File f = new File(pm.applicationInfo.sourceDir);
                    // The size is the length of the base APK at sourceDir, in bytes.
                    item.setAppSize(f.length());
                    Logger.logDebug("接收到安装成功事件 包名：" + packageName);
                }
            }
        }
        // The code and item are posted together for both removals and installs.
        EventPoster.postPackageChange(packageAdded, item);
    }

    private boolean isAcceptable(PackageInfo info) {
        return true;
    }
}
