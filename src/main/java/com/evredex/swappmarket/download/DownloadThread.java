/*
 * Downloads one byte range of an app file with a GET whose Range header runs from threadInfo.start
 * to threadInfo.end, writing what arrives into the shared file at the matching offset. Several of
 * these run at once on the same file, each on its own range. How the read loop ends decides the
 * DownloadListener callback: stopped when a stop flag or state ended it, finished at end of
 * stream, failed on IOException.
 */
package com.evredex.swappmarket.download;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DownloadThread
 * 用于实际下载APK资源的线程，负责具体线程的连接，网络读取，文件写入的等
 */
public class DownloadThread implements Runnable {
    private static final String TAG = DownloadThread.class.getSimpleName();
    private DownloadAppInfo downloadInfo;
    private DownloadThreadInfo threadInfo;
    private DownloadListener listener;


    public DownloadThread(DownloadAppInfo downloadInfo, DownloadThreadInfo threadInfo, DownloadListener listener) {
        this.downloadInfo = downloadInfo;
        this.threadInfo = threadInfo;
        this.listener = listener;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;
        InputStream is = null;

        try {
            URL url = new URL(downloadInfo.getDownloadUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");

            setRangeHeader(connection);

            // Opened in "rwd" mode so each write is synchronous with the device; the seek places
            // this range's bytes at their own offset in a file shared with other range threads.
            randomAccessFile = new RandomAccessFile(downloadInfo.getDisplayName(), "rwd");
            randomAccessFile.seek(threadInfo.start);

            is = connection.getInputStream();
            byte[] buffer = new byte[1024 * 8];
            int length;

            // The stop flag and the starting and deleting states are checked before every read, so
            // a pause or delete takes effect within one 8 KiB chunk or one read timeout.
            while (!threadInfo.stopped && !downloadInfo.isStateStarting() && !downloadInfo.isStateDeleting()) {
                length = is.read(buffer);
                if (length != -1) {
                    randomAccessFile.write(buffer, 0, length);
                    // Advancing start after each write keeps it at the next byte still needed,
                    // which is what ThreadInfoCache saves and what a resubmitted thread requests.
                    threadInfo.start += (long) length;
                    if (!downloadInfo.isStateDeleting()) {
                        listener.onProgress(length);
                    }
                } else {
                    break;
                }
            }

            // The same conditions are checked again to tell a stop from end of stream: only a loop
            // that ended on -1 with no stop condition reports finished.
            if (threadInfo.stopped || downloadInfo.isStateStarting() || downloadInfo.isStateDeleting()) {
                Logger.logDebugWithTag(TAG, "[AppInfo]: " + downloadInfo.getName() + "-Thread " + threadInfo.id + " will be stopped.");
                listener.onThreadStopped(threadInfo);
            } else {
                Logger.logDebugWithTag(TAG, "[AppInfo]: " + downloadInfo.getName() + "-Thread " + threadInfo.id + " will be finished.");
                listener.onThreadFinished(threadInfo);
            }
        } catch (IOException e) {
            // The exception message is stored in the save-path field before the failure callback.
            downloadInfo.setSavePath(e.getMessage());
            listener.onThreadFailed(threadInfo);
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void setRangeHeader(HttpURLConnection connection) {
        // HTTP byte ranges include both ends, matching the inclusive end that createThreadInfos
        // computes.
        String range = "bytes=" + threadInfo.start + "-" + threadInfo.end;
        connection.setRequestProperty("Range", range);
    }
}
