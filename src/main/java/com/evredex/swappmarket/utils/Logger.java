/*
 * Offers log methods with empty bodies, so every log call does nothing, plus two working features:
 * chopping a long string into 2500-character pieces, and a stopwatch kept in one static timestamp.
 * startTimer, lapTimer and getElapsedTime share lastTimestamp. Until startTimer runs, intervals
 * are measured from epoch millisecond 0.
 */
package com.evredex.swappmarket.utils;

import com.evredex.swappmarket.base.AppBaseInfo;

/**
 * Description  日志工具类，各级日志输出当前为空实现
 */
public class Logger {

    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;
    public static final int LEVEL_ASSERT = 6;
    /**
     * Shares the value 6 with LEVEL_ASSERT, so the two levels cannot be told apart by number.
     */
    public static final int LEVEL_FATAL = 6;
    public static final String SEPARATOR = ",";

    public static void logVerbose(String message) {
    }

    public static void logVerboseWithTag(String tag, String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logDebugWithTag(String tag, String message) {
    }

    public static void logInfo(String message) {
    }

    public static void logInfoWithTag(String tag, String message) {
    }

    public static void logWarn(String message) {
    }

    public static void logWarnWithTag(String tag, String message) {
    }

    public static void logError(String message) {
    }

    public static void logErrorWithTag(String tag, String message) {
    }

    public static void logThrowable(Throwable t) {
    }

    public static void logThrowableWithMessage(String message, Throwable t) {
    }

    public static String getSimpleFileName(StackTraceElement element) {
        // Keeps the text before the first dot, for example Logger.java becomes Logger.
        return element.getFileName().split("\\.")[0];
    }

    /**
     * Start of the current interval in epoch milliseconds, shared by all timer methods.
     */
    private static long lastTimestamp = 0;

    /*
     * 将长字符串拆分成n段并打印已调试
     * */
    public static String[] logLongMessage(String dataJson) {
        final int length = dataJson.length();
        final int MAX_LOG_LENGTH = 2500;
        // Worked example: 6000 characters gives count 2 and three pieces, [0,2500), [2500,5000)
        // and [5000,6000). At an exact multiple such as 5000, the third piece is the empty
        // substring(5000,5000), and empty input gives one empty piece.
        final int count = length / MAX_LOG_LENGTH;
        final String[] dataSquads = new String[count + 1];
        for (int i = 0; i < dataSquads.length; i++) {
            int nextIndex = MAX_LOG_LENGTH * (i + 1) <= dataJson.length() ? MAX_LOG_LENGTH * (i + 1)
                    : dataJson.length();
            dataSquads[i] = dataJson.substring(MAX_LOG_LENGTH * i, nextIndex);
        }
        for (int i = 0; i < dataSquads.length; i++) {
            // The tag is the fixed prefix plus the piece index. Since logErrorWithTag does
            // nothing, the returned array is the only output.
            logErrorWithTag("数据" + i, dataSquads[i]);
        }
        return dataSquads;
    }

    public static void logNullAppInfo(AppBaseInfo appBaseInfo) {
        if (appBaseInfo == null) {
            logError("下载信息为空 appBaseInfo");
        }
    }

    /**
     * 启动/重启计时
     */
    public static void startTimer() {
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * 返回计时间隔并重新开始计时
     */
    public static long lapTimer() {
        long now = System.currentTimeMillis();
        // Unlike getElapsedTime, this also moves the start to now. Two laps taken 300 ms and then
        // 200 ms apart return 300 and 200.
        long interval = now - lastTimestamp;
        lastTimestamp = now;
        return interval;
    }

    public static long getElapsedTime() {
        return System.currentTimeMillis() - lastTimestamp;
    }

}
