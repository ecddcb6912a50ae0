/*
 * A single app-wide subscriber that turns bus events into notification updates and update-service
 * calls. register subscribes it and starts notifications. Config changes, download state matches
 * and package changes then arrive on a background thread. The latter two have priority 99, so they
 * run ahead of lower-priority subscribers of those types. Download events are routed by their
 * state code to a NotifyHelper refresh, and package events drive install-finished notices, update
 * checks and APK cleanup.
 */
package com.evredex.swappmarket.event;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.service.AutoUpdateService;
import com.evredex.swappmarket.ui.common.NotifyHelper;
import com.evredex.swappmarket.utils.AppUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 事件监听
 */
public class MarketEventListener {

    private MarketEventListener() {
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        static final MarketEventListener instance = new MarketEventListener();
    }

    public static MarketEventListener getInstance() {
        return InstanceHolder.instance;
    }

    public void register() {
        EventBusUtil.register(this);
        NotifyHelper.startNotification();
    }

    public void unregister() {
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUpdateChengeEvent(ConfigChangeEvent event) {
        NotifyHelper.onInstallChanged();
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch event) {
        if (event.getApp() == null) {
            return;
        }

        // 按下载状态码刷新通知
        switch (event.getStatusCode()) {
            // Any code without a case here, such as 1 to 3, leaves notifications untouched.
            case 0:
                NotifyHelper.onUpdateChanged();
                break;
            case 4:
                NotifyHelper.onDownloadChanged();
                break;
            case 5:
            case 6:
                NotifyHelper.onQueueChanged();
                break;
            case 7:
                NotifyHelper.onStatusRefresh();
                break;
            case 11:
                NotifyHelper.onFinishChanged();
                break;
            case 12:
                NotifyHelper.onPauseChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread, priority = 99)
    public void onPackageChangeEvent(PackageChangeEvent event) {
        String packageName = event.installApp.getPackageName();
        // The update branch looks up the cache by this package-and-version key, while the remove
        // branch looks up by the bare package name.
        String key = DownloadUtils.formatTaskKey(packageName, event.installApp.getVersionCode());

        switch (event.action) {
            case PackageChangeEvent.ACTION_UPDATE:
                // The install-finished notice is shown only when a cached entry exists for this
                // key; the single-package update check runs either way.
                if (AppRuntime.getCacheStore().findByPackageName(key) != null) {
                    NotifyHelper.onInstallFinished(event.installApp);
                }
                AutoUpdateService.checkSinglePackage(packageName);
                break;
            case PackageChangeEvent.ACTION_REMOVE:
                AutoUpdateService.onPackageRemoved(packageName);
                // Passes the cache entry found by package name to AppUtils.deleteApkFile after the
                // update service is told of the removal.
                AppUtils.deleteApkFile(AppRuntime.getCacheStore().findByPackageName(packageName));
                break;
        }
    }
}
