package com.evredex.swappmarket.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.download.DownloadManager;
import com.evredex.swappmarket.download.DownloadTask;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.utils.Logger;

/**
 * Keeps the process running as a started service while downloads run. DownloadManager's worker
 * calls startDownload for each waiting task, which hands the task to the download pool, and calls
 * stopDownload once its queues are empty.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    /**
     * Starts the waiting task with this file name (task key). The worker calls this every 100 ms
     * while a task is waiting, so the task is marked downloading before it goes to the pool.
     */
    public static void startDownload(String fileName) {
        Context context = SWApplication.getAppContext();
        DownloadAppInfo appInfo = AppRuntime.getCacheStore().findByPackageName(fileName);
        if (appInfo == null) {
            Logger.logErrorWithTag(TAG, "找不到下载任务 " + fileName);
            return;
        }
        if (!appInfo.isStateWaiting()) {
            return;
        }
        appInfo.setDownloadState(2);
        DownloadManager.getInstance().submitTask(new DownloadTask(context, appInfo));
        context.startService(new Intent(context, DownloadService.class));
    }

    public static void stopDownload() {
        Context context = SWApplication.getAppContext();
        context.stopService(new Intent(context, DownloadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The queue lives in memory only, so a restart after the process died has nothing to run.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
