/*
 * Static entry points that turn app events into report logs. Each method picks a log class and an
 * operation code from its arguments and the app's state, then calls that log's send method.
 */
package com.evredex.swappmarket.report;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.utils.Logger;

/**
 * 上传日志到服务器的入口类
 */
public class LogReporter {

    public LogReporter() {
    }

    public static void reportStartup() {
        StartupLog log = new StartupLog();
        // sendOnce sends nothing after the first startup report in this process.
        log.sendOnce();
    }

    public static void reportDownload(DownloadAppInfo appInfo) {
        if (appInfo != null) {
            // States are checked in this order and only the first match is reported; a null app or
            // any other state sends nothing.
            if (appInfo.isStateCompleted()) {
                Logger.logDebug("上传" + appInfo.getName() + "下载完成日志");
                DownloadLog log = new DownloadLog(appInfo, DownloadLog.OPER_DOWNLOAD_RESULT, 0, "");
                log.sendLog();
            } else if (appInfo.isStateWaiting()) {
                Logger.logDebug("上传" + appInfo.getName() + "开始下载日志");
                DownloadLog log = new DownloadLog(appInfo, DownloadLog.OPER_DOWNLOAD, 0, "");
                log.sendLog();
            } else if (appInfo.isStateError() || appInfo.isStateFailed()) {
                Logger.logDebug("上传" + appInfo.getName() + "开始失败日志");
                // A failed or errored download is sent with the start-download type, result 1 and
                // the app's save path as the reason.
                DownloadLog log = new DownloadLog(appInfo, DownloadLog.OPER_DOWNLOAD, 1, appInfo.getSavePath());
                log.sendLog();
            }
        }
    }

    public static void reportInstall(DownloadAppInfo appInfo) {
        if (appInfo != null) {
            if (appInfo.isStateCompleted()) {
                InstallLog log = new InstallLog(appInfo, InstallLog.OPER_INSTALL, 0, "");
                log.sendLog();
            } else if (appInfo.isStateInstalled()) {
                InstallLog log = new InstallLog(appInfo, InstallLog.OPER_INSTALL_RESULT, 0, "");
                log.sendLog();
            }
        }
    }

    public static void reportCustom(DownloadAppInfo appInfo, int operType, int operResult, String failReason) {
        // Any operation type goes through InstallLog, so appInfo needs a non-null id here too.
        InstallLog log = new InstallLog(appInfo, operType, operResult, failReason);
        log.sendLog();
    }

    public static void reportVpn(boolean success, String failReason) {
        VpnLog log = new VpnLog();
        log.sendVpn(success, failReason);
    }

    public static void reportTopicClick(int topicId) {
        Logger.logDebug("上传点击专题全部日志:ID" + topicId);
        TopicClickLog log = new TopicClickLog(topicId);
        log.sendClick();
    }
}
