/*
 * Wraps one DownloadAppInfo whose state changed; EventPoster.postAppEvent posts it only for a
 * non-null app.
 */
package com.evredex.swappmarket.event;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

/**
 * 应用状态变化事件
 */
public class AppEvent {

    private DownloadAppInfo app;

    public AppEvent(DownloadAppInfo app) {
        this.app = app;
    }

    public DownloadAppInfo getApp() {
        return app;
    }
}
