/*
 * Thin singleton front for the download queue: each DownloadQueueDao call is handed to
 * DownloadManager.getInstance(). Creating the instance applies AppSettings.maxDownloadCount as the
 * concurrency limit through clearQueue.
 */
package com.evredex.swappmarket.download;

import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.installed.api.DownloadQueueDao;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

public class DownloadFacade implements DownloadQueueDao {

    public static final DownloadFacade getInstance() {
        return InstanceHolder.instance;
    }

    private DownloadFacade() {
        clearQueue();
    }

    // 采用InstanceHolder并不会因为加载类时提前创建了实例对象，而是在调用getInstance方法时，才创建它的实例对象
    private static class InstanceHolder {
        public static final DownloadFacade instance = new DownloadFacade();
    }

    /**
     * 更新下载线程配置
     */
    public static void updateSnapshot(TaskSnapshot snapshot) {
        // Static, so thread settings can be pushed to DownloadManager without obtaining the facade
        // instance.
        DownloadManager.getInstance().setThreadConfig(snapshot);
    }

    @Override
    public void clearQueue() {
        DownloadManager.getInstance().setMaxConcurrent(AppSettings.maxDownloadCount);
    }

    @Override
    public void insert(DownloadAppInfo appInfo) {
        DownloadManager.getInstance().addTask(appInfo);
    }

    @Override
    public boolean contains(DownloadAppInfo appInfo) {
        return DownloadManager.getInstance().containsTask(appInfo);
    }

    /**
     * Takes the task out of the download queues, so it can be queued again.
     */
    public boolean remove(DownloadAppInfo appInfo) {
        return DownloadManager.getInstance().removeTask(appInfo);
    }

    @Override
    public DownloadAppInfo peekNext() {
        // Always returns null; this facade does not expose the next task.
        return null;
    }

    public boolean hasUnfinishedTasks() {
        // True whenever DownloadManager reports that it is not idle.
        return !DownloadManager.getInstance().isIdle();
    }

}
