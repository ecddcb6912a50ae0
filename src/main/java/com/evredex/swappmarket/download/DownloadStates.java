package com.evredex.swappmarket.download;

/**
 * Groups of the download state codes kept in DownloadAppInfo.downloadState: 0 init, 1 waiting,
 * 2 downloading, 3 pausing, 4 paused, 5 failed, 6 error, 7 downloaded, 8 install failed,
 * 9 installed, 10 installing, 11 deleted, 12 queued.
 */
public class DownloadStates {

    /** The task belongs in the downloading list: queued, running, pausing, paused or failed. */
    public static boolean isDownloadingState(int state) {
        return (state >= 1 && state <= 6) || state == 12;
    }

    /** The file is complete: downloaded, installing, installed or install failed. */
    public static boolean isDownloadedState(int state) {
        return state >= 7 && state <= 10;
    }

    /** The task can still be run to the end: any downloading state. */
    public static boolean isRunnable(int state) {
        return isDownloadingState(state);
    }

    /** The download has finished: same states as isDownloadedState. */
    public static boolean isFinished(int state) {
        return isDownloadedState(state);
    }
}
