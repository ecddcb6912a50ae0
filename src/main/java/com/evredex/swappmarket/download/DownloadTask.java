/*
 * Coordinates one app download: run sends a HEAD request, follows up to five redirects and records
 * the content length. If the local file is not already complete, it splits the file into byte
 * ranges and submits one DownloadThread per range to the DownloadManager. Each DownloadThread
 * reports back through the synchronized callbacks here, which add up progress, persist each range
 * in ThreadInfoCache and move DownloadAppInfo through its numeric states. The listeners list of
 * DownloadAppInfo serves as the set of live range threads, so the callbacks compare their counters
 * against its size to tell when every range has stopped, finished or given up.
 */
package com.evredex.swappmarket.download;

import android.content.Context;
import android.text.TextUtils;

import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.DownloadAppInfoCache;
import com.evredex.swappmarket.database.ThreadInfoCache;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 第一次下载的时候，起多线程下载
 * 单线程下载失败，则重启
 * 多线程下载完所有，如果还存在失败的线程，则整个任务重启
 *
 */
public class DownloadTask implements DownloadListener, Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();

    /**
     * Counts threads reported through onThreadStopped; when it reaches the listener count the task
     * is treated as fully paused and the counter goes back to 0.
     */
    private int finishedThreadCount;
    /**
     * Counts ranges that failed and were not resubmitted in onThreadFailed; reaching the listener
     * count triggers a whole-task restart or state 6.
     */
    private int stoppedThreadCount;
    /**
     * Redirects followed by run; the HEAD loop gives up after five.
     */
    private int redirectCount;

    /**
     * Running total of bytes on disk for this download, seeded from the saved value and raised by
     * every onProgress call.
     */
    private long downloadedBytes;
    /**
     * Byte count at construction, so getSpeed measures only what this task itself fetched.
     */
    private long startBytes;
    /**
     * Set when range threads are submitted; getSpeed divides by the seconds since then.
     */
    private long startTime;
    /**
     * Initialised at construction, so the first progress push to downloadInfo happens at least one
     * interval later.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    /**
     * Minimum milliseconds between progress pushes to downloadInfo; onProgress needs strictly more
     * than this to publish.
     */
    public static final int UPDATE_INTERVAL = 1000;

    private DownloadAppInfo downloadInfo;
    private Context context;

    public DownloadTask(Context context, DownloadAppInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.context = context;
        downloadedBytes = downloadInfo.getDownloadedBytes();
        startBytes = downloadedBytes;
    }

    /**
     * Called from several range threads, hence synchronized. Every call adds to downloadedBytes,
     * but speed, byte count and state reach downloadInfo only when more than UPDATE_INTERVAL ms
     * have passed; calls at 0, 600 and 1200 ms after the last push publish only at 1200.
     */
    @Override
    public synchronized void onProgress(int bytes) {

        downloadedBytes += bytes;
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastUpdateTime > UPDATE_INTERVAL) {

            // A deleting download keeps counting but gets no more updates, while the timer below
            // still resets.
            if (!downloadInfo.isStateDeleting()) {
                downloadInfo.setDownloadSpeed(getSpeed());
                downloadInfo.setDownloadedBytes(downloadedBytes);

                //防止进度条状态出错
                if (!downloadInfo.isStateStarting() && !downloadInfo.isStateDeleting()) {
                    // downloading
                    downloadInfo.setDownloadState(2);
                }

            }

            lastUpdateTime = currentTime;
        }
    }

    /**
     * Receives each range thread that left its loop because of a stop flag or a starting or
     * deleting state. During delete the range is dropped from listeners and its cache record
     * removed; otherwise its current offset is saved so a later start resumes from it.
     */
    @Override
    public synchronized void onThreadStopped(DownloadThreadInfo info) {

        // A null info is handled as an error: state 6 is set and no counters change.
        if (info == null) {
            //各种意外情况
            downloadInfo.setDownloadState(6);

        } else {

            if (downloadInfo.isStateDeleting()) {
                downloadInfo.removeListener(info);
                ThreadInfoCache.deleteThreadInfo(info);

            } else {

                ThreadInfoCache.saveThreadInfo(info);

                // listeners is not shrunk on this path, so the task counts as fully paused only
                // after every submitted range has reported.
                finishedThreadCount++;

                //等线程执行完再更新
                if (finishedThreadCount >= downloadInfo.listeners.size()) {

                    Logger.logDebugWithTag(TAG, downloadInfo.getName() + "All the threads was stopped.");
                    downloadInfo.setDownloadedBytes(downloadedBytes);
                    // Reset so a later pause round counts from zero.
                    finishedThreadCount = 0;
                    if (!downloadInfo.isStateDeleting()) {
                        //通知UI进度条暂停（完全暂停）
                        downloadInfo.setDownloadState(4);
                    }
                }
            }
        }
    }

    /**
     * Removing the finished range from listeners drops its resume record and turns the list into a
     * countdown: the call that empties it marks the task finished with state 7 and takes it off
     * the task scheduler.
     */
    @Override
    public synchronized void onThreadFinished(DownloadThreadInfo info) {

        if (info == null) {
            //各种意外情况
            downloadInfo.setDownloadState(6);

        } else {

            downloadInfo.removeListener(info);
            ThreadInfoCache.deleteThreadInfo(info);


            Logger.logDebugWithTag(TAG, downloadInfo.getName() + ":Thread size " + downloadInfo.listeners.size());

            if (downloadInfo.listeners.isEmpty()) {

                downloadInfo.setDownloadedBytes(downloadedBytes);

                Logger.logDebugWithTag(TAG, downloadInfo.getName() + ":Task was finished.");
                // finished
                downloadInfo.setDownloadState(7);
                AppRuntime.getTaskScheduler().remove(downloadInfo);

            }
        }
    }

    /**
     * Handles a range thread whose connection or file I/O threw. The range's current offset is
     * saved first, so both the single-range retry and a whole-task restart resume from where it
     * stopped rather than from its original start.
     */
    @Override
    public synchronized void onThreadFailed(DownloadThreadInfo info) {

        if (info == null) {
            //各种意外情况
            downloadInfo.setDownloadState(6);

        } else {

            if (downloadInfo.isStateDeleting()) {
                downloadInfo.removeListener(info);
                ThreadInfoCache.deleteThreadInfo(info);
            } else {

                ThreadInfoCache.saveThreadInfo(info);

                // Retry this single thread while its range is incomplete and reconnecting is allowed
                if (info.start < info.end && DownloadUtils.shouldAutoReconnect() && info.retryCount <= 10) {
                    //线程重联
                    Logger.logDebug(downloadInfo.getName() + "," + info.getId() + "单线程开始重联，已重联" + info.retryCount);
                    // Incremented before resubmission; since the check allows counts 0 to 10, a
                    // range is resubmitted at most 11 times after startThreads zeroes it.
                    info.retryCount++;
                    // The new DownloadThread reuses the same info object, whose start already
                    // points past the bytes written, so it asks the server only for the remainder.
                    DownloadManager.getInstance().submitTask(new DownloadThread(downloadInfo, info, DownloadTask.this));
                } else {
                    stoppedThreadCount++;

                    // Resubmitted ranges stay in listeners and are not counted, so this fires only
                    // when the number of ranges that gave up reaches the list size.
                    if (stoppedThreadCount >= downloadInfo.listeners.size()) {

                        Logger.logDebugWithTag(TAG, downloadInfo.getName() + "All the threads was stopped.");
                        stoppedThreadCount = 0;
                        downloadInfo.setDownloadedBytes(downloadedBytes);
                        // The byte total and info are saved before either a restart or the error
                        // state, so the stored record matches the data on disk.
                        DownloadAppInfoCache.saveDownloadInfo(downloadInfo);

                        if (DownloadUtils.shouldAutoReconnect() && downloadInfo.retryCount <= 10) {
                            try {
                                // This sleep runs inside the synchronized method, so other
                                // callbacks on this task wait out the pause before the restart.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The task is taken off the scheduler before downloadApp is called
                            // again with the same info.
                            AppRuntime.getTaskScheduler().remove(downloadInfo);
                            Logger.logError("该任务重新开始下载" + downloadInfo.getName() + ",已经重联" + downloadInfo.retryCount);
                            downloadInfo.retryCount++;
                            DownloadUtils.downloadApp(downloadInfo);

                        } else {
                            if (!downloadInfo.isStateDeleting()) {
                                // Out of retries: state 6 is set and the app name with its save
                                // path is passed to EventLogger.
                                downloadInfo.setDownloadState(6);
                                EventLogger.setUserId(downloadInfo.getName() + "下载异常：" + downloadInfo.getSavePath());
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Runs at background priority and only probes the URL with HEAD; the bytes are fetched by the
     * DownloadThreads that handleResponse starts. Each loop pass opens a fresh connection, and the
     * finally block disconnects it whether the pass returns, continues or throws.
     */
    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        downloadInfo.setDownloadState(2);

        // 重定向模式下的下载
        while (redirectCount < 5) {
            HttpURLConnection connection = null;

            try {
                URL url = new URL(downloadInfo.getDownloadUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("HEAD");
                int responseCode = connection.getResponseCode();
                Logger.logDebugWithTag(TAG, downloadInfo.getName() + "http返回码：" + responseCode);
                // 200 and 206 go on to sizing and range threads; 301, 302, 303, 304 and 307 retry
                // with the Location header as the new URL; any other code falls through to the
                // failure lines after the switch.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                        handleResponse(connection, responseCode);
                        return;
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                    case 307:
                        String location = connection.getHeaderField("location");
                        if (!TextUtils.isEmpty(location)) {
                            downloadInfo.setDownloadUrl(location);
                            Logger.logError(downloadInfo.getName() + "下载链接需要重定向，已重置，重新尝试下载");
                            redirectCount++;
                            continue;
                        }
                        // With no Location the save path gets this error text, but the shared
                        // lines after the switch then run too and replace it with the response
                        // message.
                        downloadInfo.setSavePath("重定向链接发生错误");
                        downloadInfo.setDownloadState(6);
                        Logger.logError(downloadInfo.getName() + "重定向链接发生错误");
                        break;
                    default:
                        break;
                }
                // Error text is stored in the save-path field, then state 6 is set.
                downloadInfo.setSavePath(connection.getResponseMessage());
                downloadInfo.setDownloadState(6);
                Logger.logError(downloadInfo.getName() + connection.getResponseMessage());
                return;

            } catch (Exception e) {
                // Any exception lands here, including a bad URL or a timeout. In the starting
                // state the failure becomes a full pause (state 4); otherwise the whole task is
                // retried after 1 s under the same 10-count limit as onThreadFailed, and state 6
                // is set only when that retry is not allowed.
                if (downloadInfo != null && !downloadInfo.isStateDeleting()) {
                    if (downloadInfo.isStateStarting()) {
                        Logger.logError("由开始暂停变成完全暂停，已关闭Connect" + downloadInfo.getName());
                        downloadInfo.setDownloadState(4);
                    } else {
                        if (DownloadUtils.shouldAutoReconnect() && downloadInfo.retryCount <= 10) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            AppRuntime.getTaskScheduler().remove(downloadInfo);
                            downloadInfo.retryCount++;
                            DownloadUtils.downloadApp(downloadInfo);
                            Logger.logError("该任务重新开始下载" + downloadInfo.getName() + ",已经重联" + downloadInfo.retryCount);
                            // Returning here skips the EventLogger call below, which runs only
                            // when no restart was made.
                            return;
                        } else {
                            downloadInfo.setSavePath("下载异常" + e.getMessage());
                            downloadInfo.setDownloadState(6);
                            Logger.logError(downloadInfo.getName() + e.toString());
                        }
                    }
                }
                try {
                    EventLogger.setUserId(downloadInfo.getName() + "下载异常：" + (e == null ? "" : e));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached only after five redirects without a final 200 or 206 response.
        Logger.logError(downloadInfo.getName() + "Too many redirects");
        downloadInfo.setDownloadState(6);
        EventLogger.setUserId(downloadInfo.getName() + "Too many redirects");
    }

    /**
     * readContentLength must run first: it updates appSize from the header and creates the file,
     * so the check below compares against the server's size. An existing file of exactly that size
     * is taken as complete and finished without starting threads.
     */
    private void handleResponse(HttpURLConnection connection, int responseCode) {

        readContentLength(connection);
        //校验本地文件的size
        long fileSize = DownloadUtils.ensureFileAndGetLength(downloadInfo.getDisplayName());
        if (fileSize == downloadInfo.getAppSize()) {
            downloadInfo.setDownloadState(7);
            AppRuntime.getTaskScheduler().remove(downloadInfo);
            return;
        }
        startThreads();
    }

    /**
     * Synchronized with the callbacks so none of them counts listeners while the list is rebuilt.
     * Clearing listeners first makes its size equal the ranges submitted here, which the callback
     * counters compare against. Both the task's and each range's retryCount start again from 0.
     */
    private synchronized void startThreads() {
        ArrayList<DownloadThreadInfo> infos = createThreadInfos(downloadInfo);

        //保证启动往下载管理器提交任务前是没有listeners
        downloadInfo.listeners.clear();
        downloadInfo.retryCount = 0;
        for (DownloadThreadInfo info : infos) {
            Logger.logError(downloadInfo.getName() + ":" + info.getId() + ":threadInfo.start" + info.start + "threadInfo.end" + info.end);
            info.retryCount = 0;
            downloadInfo.addListener(info);
            DownloadManager.getInstance().submitTask(new DownloadThread(downloadInfo, info, this));
        }

        // Set after submission, so speed is measured from the moment threads are handed to the
        // DownloadManager.
        startTime = System.currentTimeMillis();
    }

    /**
     * Ranges saved in ThreadInfoCache under the file name are reused as they are, which is how a
     * paused or failed download resumes. Otherwise the size is split into inclusive ranges: two
     * threads up to 8388608 bytes, the configured count above that, and one more at 104857600
     * bytes or above. With size 10,000,000 and a configured count of 3: block 3,333,333, remainder
     * 1, ranges 0-3333332, 3333333-6666665 and 6666666-9999999, the last range taking the
     * remainder.
     */
    public ArrayList<DownloadThreadInfo> createThreadInfos(DownloadAppInfo info) {
        ArrayList<DownloadThreadInfo> infos = ThreadInfoCache.getThreadInfos(info.getFileName());
        if (infos == null || infos.size() == 0) {
            infos = new ArrayList<>();
            //动态设置下载线程的数量
            int threadNum = DownloadManager.getInstance().getThreadConfig().getSize();
            if (info.getAppSize() <= 8388608) {
                threadNum = 2;
            }
            if (info.getAppSize() >= 104857600) {
                threadNum = DownloadManager.getInstance().getThreadConfig().getSize() + 1;
            }
            int block = (int) info.getAppSize() / threadNum;
            int res = (int) info.getAppSize() % block;

            for (int i = 0; i < threadNum; ++i) {
                int start = i * block;
                int end = (i == threadNum - 1) ? (start + block + res - 1) : (start + block - 1);

                DownloadThreadInfo threadInfo = new DownloadThreadInfo(start, end, info.getDownloadUrl(), info.getFileName());
                // Each new range is saved to ThreadInfoCache as soon as it is created, in the same
                // cache the lookup at the top reads from.
                ThreadInfoCache.saveThreadInfo(threadInfo);
                infos.add(threadInfo);
            }
        }
        return infos;
    }

    /**
     * A missing Content-Length leaves appSize unchanged; a value that fails to parse is logged and
     * also skips createFile, since both sit in one try. The info is saved either way.
     */
    private void readContentLength(HttpURLConnection connection) {
        try {
            if (connection.getHeaderField("Content-Length") != null) {
                downloadInfo.setAppSize(Long.parseLong(connection.getHeaderField("Content-Length")));
            }
            createFile(downloadInfo.getDisplayName());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(downloadInfo.getName() + "NumberFormatException Long.parseLong(conn.getHeaderField(\"Content-Length\") ");
        }
        DownloadAppInfoCache.saveDownloadInfo(downloadInfo);
    }

    /**
     * Returns whole kilobytes per second fetched since startThreads, from integer division widened
     * to double; under one elapsed second counts as one. Example: 2,097,152 new bytes after 4 s
     * gives 524,288 per second, then 512.
     */
    public double getSpeed() {
        long time = System.currentTimeMillis();
        int seconds = (int) ((time - startTime) / 1000);
        if (seconds == 0) {
            seconds = 1;
        }
        long speed = downloadedBytes - startBytes;
        return (speed / seconds / 1024);
    }

    /**
     * Returns true if the file already exists or was created, making missing parent directories
     * first; an IOException is printed and yields false.
     */
    private synchronized boolean createFile(String path) {
        boolean success = false;
        File file = new File(path);
        if (file.exists()) {
            success = true;
        } else {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                success = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

}
