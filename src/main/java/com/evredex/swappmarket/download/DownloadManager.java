/*
 * Acts as the singleton scheduler for app downloads. addTask records a task's file name in
 * queuedUrls, which is the duplicate key, and appends the task to pendingQueue. A worker thread
 * then moves tasks into runningTasks while fewer than maxConcurrent tasks are waiting or
 * downloading, and asks DownloadService to start each waiting task. Event-bus handlers remove
 * completed or failed tasks and stop the service once both lists are empty. On network changes
 * they park queued tasks in tempTasks, copy running ones into backupTasks and later resubmit both.
 * A separate fixed thread pool, sized from a TaskSnapshot, runs whatever is passed to submitTask.
 */
package com.evredex.swappmarket.download;

import android.support.annotation.NonNull;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.NetworkState;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.service.DownloadService;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.NetworkUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: DownloadManager
 * @Description: 下载管理器
 */
public class DownloadManager {

    /**
     * Static and public, but the worker loop and canAcceptTask overwrite it from
     * AppSettings.maxDownloadCount on every pass, so a direct assignment lasts only until the next
     * pass.
     */
    public static int maxConcurrent = 2;

    private static final String TAG = "DownLoadManager";
    /**
     * Holder idiom: the instance is built lazily and once, on the first getInstance call. Building
     * it registers the manager on the event bus and starts the worker thread.
     */
    private static class SingletonHolder {
        private static final DownloadManager instance = new DownloadManager();
    }
    /** 待下载队列 */
    private LinkedList pendingQueue = null;
    /**
     * Holds file names from addTask until removeTask, while a task sits in pendingQueue or
     * runningTasks; drained tasks keep their names here.
     */
    private List queuedUrls = null;
    /**
     * A task stays here after leaving pendingQueue until removeTask drops it, whatever its state,
     * so only countActiveTasks decides whether it holds a slot.
     */
    private List runningTasks = null;
    /**
     * Parking list used while the network rules out downloading; pauseAndQueueTasks marks its
     * entries with state 5.
     */
    private List tempTasks = null;
    /** 备份的下载中列表*/
    private List backupTasks = null;
    private Thread workerThread = null;
    private TaskSnapshot threadConfig;
    private ExecutorService executor;

    /**
     * Each pass moves at most one task into runningTasks, re-requests a start for every waiting
     * task, then sleeps 100 ms. For example, with maxConcurrent 2 and one downloading plus one
     * waiting task, the count is 2 and nothing moves.
     */
    final Runnable workerLoop = new Runnable() {
        @Override
        public void run() {
            // The thread ends once pendingQueue is empty, even if runningTasks still holds waiting
            // tasks; ensureWorkerRunning is what brings it back.
            while (!pendingQueue.isEmpty()) {
                DownloadManager.this.setMaxConcurrent(AppSettings.maxDownloadCount);
                DownloadAppInfo downloadAppInfo = null;
                synchronized (pendingQueue) {
                    // Emptiness is checked again under the lock, because another thread may have
                    // drained the queue after the check outside it.
                    if (countActiveTasks() < maxConcurrent && !pendingQueue.isEmpty()) {
                        runningTasks.add(pendingQueue.pollFirst());
                        Logger.logDebugWithTag(TAG, "mExecutors添加" );
                    }
                }

                // startDownload is called again on each pass for as long as a task stays in the
                // waiting state.
                for (int i = runningTasks.size() - 1; i >= 0; i--) {
                    downloadAppInfo = (DownloadAppInfo) runningTasks.get(i);
                    if (downloadAppInfo != null && downloadAppInfo.isStateWaiting()) {
                        DownloadService.startDownload(downloadAppInfo.getFileName());
                    }
                }

                // An interrupt is only printed, and the loop carries on with its next pass.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void setThreadConfig(@NonNull TaskSnapshot config) {
        // A config whose size is larger than its count is rejected before any state changes.
        if (config.getSize() > config.getCount()) {
            throw new IllegalArgumentException("thread num must < max thread num");
        }
        this.threadConfig = config;
        if (this.executor != null) {
            // shutdown stops the old pool from taking new work but lets tasks already submitted to
            // it finish.
            this.executor.shutdown();
        }
        this.executor = Executors.newFixedThreadPool(this.threadConfig.getCount());
    }

    private DownloadManager() {
        EventPoster.register(this);
        pendingQueue = new LinkedList();
        runningTasks = new CopyOnWriteArrayList();
        queuedUrls = new CopyOnWriteArrayList();
        tempTasks = new CopyOnWriteArrayList();
        backupTasks = new CopyOnWriteArrayList();
        workerThread = new Thread(workerLoop);
        workerThread.start();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    public TaskSnapshot getThreadConfig() {
        // Not synchronized; the first call without a set config installs the default
        // TaskSnapshot(4, 15, 2).
        if (this.threadConfig == null) {
            this.threadConfig = new TaskSnapshot(4, 15, 2);
        }
        return this.threadConfig;
    }

    public synchronized void submitTask(DownloadTask task) {
        // The method is synchronized, so two first submissions cannot each create a pool.
        if (this.executor == null)
            this.executor = Executors.newFixedThreadPool(this.getThreadConfig().getCount());

        this.executor.execute(task);
    }

    public synchronized void submitTask(DownloadThread task) {
        if (this.executor == null)
            this.executor = Executors.newFixedThreadPool(this.getThreadConfig().getCount());

        this.executor.execute(task);
    }


    /**
     * 处理下载事件 bus 线程
     */
    @Subscribe(threadMode = ThreadMode.PostThread, priority = 88)
    public void onDownloadProcessEvent(AppMatch event) {
        // Priority 88 makes this subscriber receive AppMatch ahead of lower-priority subscribers
        // in the same thread mode.
        DownloadAppInfo downloadAppInfo = event.getApp();
        if (downloadAppInfo != null) {
            // 跳过初始化态、下载等待中、正在下载、取消下载 等状态
            if (downloadAppInfo.isStateInit() || downloadAppInfo.isStateWaiting()
                    || downloadAppInfo.isStateDownloading() || downloadAppInfo.isStateInstalling()
                    || downloadAppInfo.isStateInstallError() || downloadAppInfo.isStateDeleting()) {
                // These states return early, so they neither change the queues nor trigger the
                // idle check below.
                return;
            }
            if (downloadAppInfo.isStateCompleted() || downloadAppInfo.isStateError() || downloadAppInfo.isStateFailed()) {
                // Completed, error and failed tasks free their slot, and the worker is restarted
                // so pending tasks can take it.
                if (removeTask(downloadAppInfo)) { // 从队列中移除完成 或 错误 的任务
                    Logger.logDebug("成功取消" + downloadAppInfo.getName() + "下载任务 ,因" + downloadAppInfo.getDownloadStateText());
                }
                ensureWorkerRunning();
            }
            // 待下载队列和正在执行的任务列表都为空闲状态时，停止“DownloadService”
            if (isIdle() && AppUtils.isServiceRunning(SWApplication.getAppContext(), DownloadService.class.getName())) {
                DownloadService.stopDownload();
            }
        }
    }

    /** 处理网络改变事件 bus 线程 */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onNetChangeEvent(NetworkState event) {
        // canDownloadOnNetwork returns true when downloads must stop, so this branch pauses them
        // and the else branch handles a usable network.
        if (canDownloadOnNetwork(event)) { // 控制下载 开启&停止
            // 暂停所有正在下载&等待下载的任务，然后添加到缓存队列
            pauseAndQueueTasks();
        } else {
            // Resuming happens only when the event reports wifi; a usable mobile network with
            // wifi-only off does not resume tasks here.
            if (event.wifi) {
                resumeTempTasks(); // 恢复缓存任务
            }
        }
    }

    /** 当前网络条件下是否需要暂停下载(无网络，或仅WiFi下载时处于移动网络) */
    public boolean canDownloadOnNetwork(NetworkState event) {
        // Example: available true, mobile connected and downloadJustInWifi true gives true,
        // meaning pause; no network always gives true.
        return !event.available || (NetworkUtils.isMobileConnected(SWApplication.getAppContext()) && AppSettings.downloadJustInWifi);
    }

    /** 恢复缓存任务 */
    public void resumeTempTasks() {
        // Backed-up running tasks are resubmitted first, then parked tasks; both lists are emptied
        // only after the worker is ensured.
        synchronized (backupTasks) {
            for (int i = 0; i < backupTasks.size(); i++) {
                Logger.logDebug("临时执行队列恢复下载" + backupTasks.get(i));
                DownloadUtils.downloadApp((DownloadAppInfo) backupTasks.get(i));
            }
        }
        synchronized (tempTasks) {
            for (int i = 0; i < tempTasks.size(); i++) {
                Logger.logDebug("临时任务队列恢复下载" + tempTasks.get(i));
                DownloadUtils.downloadApp((DownloadAppInfo) tempTasks.get(i));
            }
        }
        ensureWorkerRunning();
        tempTasks.clear();
        backupTasks.clear();
    }

    /** 暂停所有正在下载&等待下载的任务，然后添加到缓存队列 */
    public void pauseAndQueueTasks() {
        // 添加任务队列到临时队列
        queueForTemp(null);

        // 通知所有下载任务暂停下载
        DownloadAppInfo downloadAppInfo = null;
        // Only tempTasks entries get state 5 and the no-network text; running tasks are copied to
        // backupTasks without any state change.
        for (int i = 0; i < tempTasks.size(); i++) {
            Logger.logDebug("添加任务队列到临时队列,并暂停" + tempTasks.get(i));
            downloadAppInfo = (DownloadAppInfo) tempTasks.get(i);
            downloadAppInfo.setSavePath("无网络，无法进行下载");
            downloadAppInfo.setDownloadState(5);
        }

        // 备份下载中列表
        backupRunningTasks();
    }

    /** 添加任务列表到临时队列 */
    public void queueForTemp(DownloadAppInfo downloadAppInfo) {
        synchronized (pendingQueue) { // 同步数据
            // Every pending task is drained without a duplicate check; only the explicit argument
            // below is checked against tempTasks.
            while (pendingQueue.size() > 0) {
                tempTasks.add(pendingQueue.pollFirst());
            }
        }
        if (downloadAppInfo != null) { // 临时任务队列
            synchronized (tempTasks) {
                if (!tempTasks.contains(downloadAppInfo)) {
                    tempTasks.add(downloadAppInfo);
                }
            }
        }
    }

    /** 备份下载中列表 */
    public void backupRunningTasks() {
        synchronized (backupTasks) {
            // Locks backupTasks and then runningTasks, and replaces the backup with a full
            // snapshot of runningTasks.
            synchronized (runningTasks) {
                backupTasks.clear();
                backupTasks.addAll(runningTasks);
            }
        }
    }

    /** 添加任务至列表 */
    public synchronized boolean addTask(DownloadAppInfo downloadAppInfo) {
        // Returns true only when a new file name is queued. Null, invalid and duplicate tasks give
        // false, and so does parking the task when no network is reported.
        boolean ret = false;
        if (downloadAppInfo == null) {
            Logger.logErrorWithTag(TAG, "downloadAppInfo 为空，不能添加到任务列表" + downloadAppInfo);
        } else if (!DownloadUtils.isAppInfoValid(downloadAppInfo)) {
            Logger.logErrorWithTag(TAG, "downloadAppInfo 参数不合法，不能添加到任务列表" + downloadAppInfo);
        } else if (AppRuntime.getDeviceInfo().available) {
            // Duplicates are detected by file name, not object identity, so two info objects with
            // the same file name count as one task.
            if (!queuedUrls.contains(downloadAppInfo.getFileName())) {
                queuedUrls.add(downloadAppInfo.getFileName());
                synchronized (pendingQueue) {
                    pendingQueue.addLast(downloadAppInfo);
                }

                if (pendingQueue != null && pendingQueue.size() > 0) {
                    ensureWorkerRunning();
                }

                ret = true;
            } else {
                Logger.logErrorWithTag(TAG, "任务列表已包含" + downloadAppInfo);
            }
        } else {
            // A parked task is never entered into queuedUrls, so containsTask reports false for
            // it.
            Logger.logError("无网络连接,添加到临时队列,并执行暂停操作");
            queueForTemp(downloadAppInfo);
            downloadAppInfo.setSavePath("无网络，无法进行下载");
            downloadAppInfo.setDownloadState(5);
        }
        return ret;
    }

    /** 移除任务 */
    public boolean removeTask(DownloadAppInfo downloadAppInfo) {
        // Succeeds only when the file name is in queuedUrls; pendingQueue and runningTasks are
        // then cleared by equals, while tempTasks and backupTasks are left unchanged.
        boolean ret = false;
        if (downloadAppInfo == null) {
            Logger.logErrorWithTag(TAG, "downloadAppInfo 为空，不能移除任务" + downloadAppInfo);
        } else if (!DownloadUtils.isAppInfoValid(downloadAppInfo)) {
            Logger.logErrorWithTag(TAG, "downloadAppInfo 参数不合法，不能移除任务" + downloadAppInfo);
        } else if (queuedUrls.contains(downloadAppInfo.getFileName())) {
            queuedUrls.remove(downloadAppInfo.getFileName());

            synchronized (pendingQueue) {
                if (pendingQueue.contains(downloadAppInfo)) {
                    pendingQueue.remove(downloadAppInfo);
                }
            }
            synchronized (runningTasks) {
                if (runningTasks.contains(downloadAppInfo)) {
                    runningTasks.remove(downloadAppInfo);
                }
            }

            Logger.logDebugWithTag(TAG, "成功从队列移除任务" + downloadAppInfo.getName());
            ret = true;
        } else {
            Logger.logDebugWithTag(TAG, "移除失败，队列里面不包含或已被移除" + downloadAppInfo.getName());
        }
        return ret;
    }

    /** 队列是否包含任务 */
    public boolean containsTask(DownloadAppInfo downloadAppInfo) {
        return downloadAppInfo != null && queuedUrls.contains(downloadAppInfo.getFileName());
    }

    /** 最大并发下载数量 */
    public void setMaxConcurrent(int max) {
        maxConcurrent = max;
    }

    /** 存在下载任务时保证线程ok */
    public void ensureWorkerRunning() {
        // A finished Thread cannot be started again, so a new one is built from the same runnable
        // once the previous loop has ended.
        if (!workerThread.isAlive()) {
            workerThread = new Thread(workerLoop);
            workerThread.start();
        }
    }

    /** 当前有效下载任务 数量 */
    public int countActiveTasks() {
        // Only waiting or downloading tasks count; paused or finished entries still in
        // runningTasks take no slot.
        int count = 0;
        DownloadAppInfo downloadAppInfo = null;
        synchronized (runningTasks) {
            if (runningTasks.size() > 0) {
                for (int i = 0; i < runningTasks.size(); i++) {
                    downloadAppInfo = (DownloadAppInfo) runningTasks.get(i);
                    if (downloadAppInfo != null
                            && (downloadAppInfo.isStateWaiting() || downloadAppInfo.isStateDownloading())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** 有效任务数与待下载任务数之和是否已达到最大并发数 */
    public boolean canAcceptTask() {
        // True means the limit is reached or exceeded. Example: max 2 with one active and one
        // pending task gives 1 + 1 >= 2, which is true.
        setMaxConcurrent(AppSettings.maxDownloadCount);
        synchronized (pendingQueue) {
            return countActiveTasks() + pendingQueue.size() >= maxConcurrent;
        }
    }

    /** 任务队列全部执行完毕为空闲状态 */
    public boolean isIdle() {
        // Parked tempTasks and backupTasks are ignored, so the manager reports idle while tasks
        // wait for the network.
        return pendingQueue.isEmpty() && runningTasks.isEmpty();
    }
}
