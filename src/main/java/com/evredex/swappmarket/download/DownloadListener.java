/*
 * Callbacks a range download worker uses to report bytes read and how each range thread ended.
 */
package com.evredex.swappmarket.download;

public interface DownloadListener {

    public void onProgress(int bytes);

    public void onThreadStopped(DownloadThreadInfo info);

    public void onThreadFinished(DownloadThreadInfo info);

    public void onThreadFailed(DownloadThreadInfo info);
}
