/*
 * Carries a download app to bus subscribers together with its download state, read once at
 * construction.
 */
package com.evredex.swappmarket.event;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

/**
 * 页面APP匹配事件
 */
public class AppMatch {

    private DownloadAppInfo app;
    private int statusCode;

    public void setApp(DownloadAppInfo app) {
        this.app = app;
    }

    public DownloadAppInfo getApp() {
        return app;
    }

    public AppMatch(DownloadAppInfo app) {
        this.app = app;
        // The code is copied here, so later state changes in app or setApp calls leave
        // getStatusCode unchanged.
        statusCode = app.getDownloadState();
    }

    public boolean matchesPackage(String packageName) {
        // A null or empty name never matches.
        return !"".equals(packageName) && packageName != null && packageName.equals(app.getPackageName());
    }

    public int getStatusCode() {
        return statusCode;
    }
}
