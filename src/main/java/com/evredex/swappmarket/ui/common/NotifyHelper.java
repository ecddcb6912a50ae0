/*
 * Maintains one shared status notification summarising download tasks, plus separate update and
 * install-finished notices. startNotification must run first: it builds the shared RemoteViews and
 * builder, takes the stores from AppRuntime, and shows any paused or downloaded-not-installed
 * tasks. Each on...Changed hook calls refreshNotify, which picks the most pressing task group and
 * rewrites the shared notification under NOTIFY_ID_TASKS, or cancels it when nothing is left.
 * Install-finished notices use the app's own id and are cleared after a delay by ClearHandler.
 */
package com.evredex.swappmarket.ui.common;

import android.app.PendingIntent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.DownloadAppManager;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.download.UpdateAppSupport;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.ui.widgets.PushNotificationFactory;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.DateUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import java.util.List;

public class NotifyHelper {
    public static final int NOTIFY_ID_UPDATE = 0x30000000;
    public static final int NOTIFY_ID_DOWNLOAD = 0x20000000;
    private static final String NAME_FORMAT = "%s";
    private static final String COUNT_FORMAT = "%d项任务";
    /**
     * The hints below fill this with a name or count placeholder and a status. DOWNLOAD_MANY_HINT
     * becomes "%d项任务正在下载，点击查看", so a count of 3 gives "3项任务正在下载，点击查看".
     */
    private static final String SUFFIX_FORMAT = "%s%s，点击查看";
    private static final int NOTIFY_ID_TASKS = 0x10000000;
    /**
     * 300000 ms is five minutes before an install-finished notice is removed.
     */
    private static final int DELAY_CLEAR_MILLIS = 300000;
    private static final String INSTALLED_HINT = "%s安装完成，点击打开";

    private static final String UPDATE_ONE_HINT = String.format(SUFFIX_FORMAT, NAME_FORMAT, "等待更新");
    private static final String UPDATE_MANY_HINT = String.format(SUFFIX_FORMAT, COUNT_FORMAT, "等待更新");
    private static final String INSTALL_ONE_HINT = String.format(SUFFIX_FORMAT, NAME_FORMAT, "等待安装");
    private static final String INSTALL_MANY_HINT = String.format(SUFFIX_FORMAT, COUNT_FORMAT, "等待安装");
    private static final String PAUSE_ONE_HINT = String.format(SUFFIX_FORMAT, NAME_FORMAT, "停止下载");
    private static final String PAUSE_MANY_HINT = String.format(SUFFIX_FORMAT, COUNT_FORMAT, "停止下载");
    private static final String DOWNLOAD_ONE_HINT = String.format(SUFFIX_FORMAT, NAME_FORMAT, "正在下载");
    private static final String DOWNLOAD_MANY_HINT = String.format(SUFFIX_FORMAT, COUNT_FORMAT, "正在下载");

    /**
     * Created during class initialisation. A Handler built with no arguments binds to the current
     * thread's looper and throws if that thread has none, so the class must first be touched on a
     * looper thread.
     */
    private static ClearHandler clearHandler = new ClearHandler();
    /**
     * Set by initNotification. Every showNotification overload reads builder, and the varargs one
     * also writes notifyViews, so calling any of them before startNotification throws
     * NullPointerException.
     */
    private static RemoteViews notifyViews;
    private static NotificationCompat.Builder builder;
    private static DownloadAppManager taskRepo;
    private static UpdateAppSupport settingsRepo;

    public static void startNotification() {
        initNotification();
    }

    public static void onUpdateChanged() {
        refreshNotify();
    }

    public static void onInstallChanged() {
        refreshNotify();
    }

    public static void onPauseChanged() {
        refreshNotify();
    }

    public static void onDownloadChanged() {
        refreshNotify();
    }

    public static void onQueueChanged() {
        refreshNotify();
    }

    public static void onFinishChanged() {
        refreshNotify();
    }

    public static void onStatusRefresh() {
        refreshNotify();
    }

    /**
     * showInstalledNotify reads taskRepo without initialising it, so startNotification or an
     * earlier refresh must have run.
     */
    public static void onInstallFinished(InstallAppInfo installAppInfo) {
        showInstalledNotify(installAppInfo);
        refreshNotify();
    }

    /**
     * Uses its own id and a builder from PushNotificationFactory, so it sits alongside the task
     * notification instead of replacing it. One entry shows its label; more show the count.
     */
    public static void showUpdateNotify(List<UpgradeAppEntity> updateList) {
        if (CollectionUtil.isNotEmpty(updateList)) {
            AppUtils.showNotification(NOTIFY_ID_UPDATE, PushNotificationFactory.createUpdateBuilder(updateList,
                    (updateList.size() > 1 ? String.format(UPDATE_MANY_HINT, updateList.size()) : String.format(UPDATE_ONE_HINT,
                            updateList.get(0).getLabel())), NOTIFY_ID_UPDATE).build());
        }
    }

    /**
     * Priority runs from visible active downloads, to visible unfinished tasks, to visible entries
     * in the installed list; with none of these, the task notification is cancelled. All three
     * share NOTIFY_ID_TASKS, so each refresh replaces the previous text. taskRepo is fetched
     * lazily here, but notifyViews and builder are not.
     */
    private static void refreshNotify() {
        if (taskRepo == null) {
            taskRepo = AppRuntime.getCacheStore();
        }
        List<DownloadAppInfo> downloadingList = CollectionUtil.filterVisible(taskRepo.getActiveDownloadList());
        if (CollectionUtil.isNotEmpty(downloadingList)) {//正在下载的任务
            showDownloadNotify(downloadingList);
            return;
        } else {
            List<DownloadAppInfo> pausedList = CollectionUtil.filterVisible(taskRepo.getUnfinishedList());
            if (CollectionUtil.isNotEmpty(pausedList)) {//暂停下载的任务
                showPausedNotify(pausedList);
            } else {
                List<DownloadAppInfo> noInstalledList = CollectionUtil.filterVisible(taskRepo.getInstalledList());

                if (CollectionUtil.isNotEmpty(noInstalledList)) { //已下载未安装的任务
                    showInstallNotify(noInstalledList);
                } else {
                    cancelNotification();
                }
            }
        }
    }

    private static void showTasksNotify(List<UpgradeAppEntity> updateList) {
        if (CollectionUtil.isNotEmpty(updateList)) {
            showNotification(NOTIFY_ID_TASKS,
                    (updateList.size() > 1 ? String.format(UPDATE_MANY_HINT, updateList.size()) : String.format(UPDATE_ONE_HINT, updateList.get(0).getLabel())),
                    null, 1);
        }
    }

    /**
     * One item shows its app name and more show the count; the paused and downloading notices
     * below follow the same rule. The null token hides the open button and shows the time.
     */
    private static void showInstallNotify(List<DownloadAppInfo> installList) {
        if (CollectionUtil.isNotEmpty(installList)) {
            showNotification(NOTIFY_ID_TASKS,
                    (installList.size() > 1 ? String.format(INSTALL_MANY_HINT, installList.size()) : String.format(INSTALL_ONE_HINT,
                            installList.get(0).getAppName())), null);
        }
    }

    private static void showPausedNotify(List<DownloadAppInfo> pauseList) {
        if (CollectionUtil.isNotEmpty(pauseList)) {
            showNotification(NOTIFY_ID_TASKS, (pauseList.size() > 1 ? String.format(PAUSE_MANY_HINT, pauseList.size()) : String.format(PAUSE_ONE_HINT,
                    pauseList.get(0).getAppName())), null);
        }
    }

    private static void showDownloadNotify(List<DownloadAppInfo> downloadUrls) {
        if (CollectionUtil.isNotEmpty(downloadUrls)) {
            showNotification(NOTIFY_ID_TASKS, (downloadUrls.size() > 1 ? String.format(DOWNLOAD_MANY_HINT,
                    downloadUrls.size()) : String.format(DOWNLOAD_ONE_HINT, downloadUrls.get(0).getAppName())), null);
        }
    }

    /**
     * Only shown when the installed package and version form a key the task store reports as a
     * downloading task. The app id serves as the notification id, and a delayed message carrying
     * it lets ClearHandler cancel that notice five minutes later.
     */
    private static void showInstalledNotify(InstallAppInfo installAppInfo) {
        if (installAppInfo == null || !taskRepo.isDownloadingTask(
                DownloadUtils.formatTaskKey(installAppInfo.getPackageName(), installAppInfo.getVersionCode()))) {
            return;
        }
        showNotification(installAppInfo.getId(), String.format(INSTALLED_HINT, installAppInfo.getAppName()), installAppInfo.getPackageName());
        Message message = clearHandler.obtainMessage();
        message.what = installAppInfo.getId();
        clearHandler.sendMessageDelayed(message, DELAY_CLEAR_MILLIS);
    }

    private static void initNotification() {
        notifyViews = PushNotificationFactory.createRemoteViews();
        notifyViews.setTextViewText(R.id.txt_title, "示例手机助手任务提示");
        notifyViews.setOnClickPendingIntent(R.id.notify_layout, ManagerCenterHelper.createManagerIntent());
        builder = PushNotificationFactory.createBuilder();
        taskRepo = AppRuntime.getCacheStore();
        settingsRepo = AppRuntime.getUpdateStore();

        // Unlike refreshNotify, this skips active downloads and checks only paused and
        // downloaded-not-installed tasks; with neither, nothing is shown yet.
        List<DownloadAppInfo> pausedList = CollectionUtil.filterVisible(taskRepo.getUnfinishedList());
        if (CollectionUtil.isNotEmpty(pausedList)) {
            showPausedNotify(pausedList);
        } else {
            List<DownloadAppInfo> installedList = CollectionUtil.filterVisible(taskRepo.getInstalledList());
            if (CollectionUtil.isNotEmpty(installedList)) {//已下载未安装的任务
                showInstallNotify(installedList);
            }
        }
    }

    private static class ClearHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the id of the notification to cancel.
            AppUtils.cancelNotification(msg.what);
        }
    }

    private static void cancelNotification() {
        AppUtils.cancelNotification(NOTIFY_ID_TASKS);
    }

    /**
     * Writes into the shared notifyViews, so each call overwrites the text and button state left
     * by the previous one. A non-null token shows an open button for it and hides the time; null
     * does the reverse.
     */
    public static void showNotification(int id, String sub, String token, int... visible) {
        notifyViews.setTextViewText(R.id.txt_sub_title, sub);
        notifyViews.setTextViewText(R.id.txt_time, DateUtils.formatCurrentTime());
        if (token != null) {//根据token判断是否需要显示打开按钮和时间
            notifyViews.setViewVisibility(R.id.btn_open, View.VISIBLE);
            notifyViews.setOnClickPendingIntent(R.id.btn_open, PushNotificationFactory.createOpenIntent(token));
            notifyViews.setViewVisibility(R.id.txt_time, View.GONE);
        } else {
            notifyViews.setViewVisibility(R.id.btn_open, View.GONE);
            notifyViews.setViewVisibility(R.id.txt_time, View.VISIBLE);
        }
        if (visible.length > 0) {
            //点击时打开更新页，发出后恢复默认点击目标
            notifyViews.setOnClickPendingIntent(R.id.notify_layout, ManagerCenterHelper.createUpdateIntent());
            AppUtils.showNotification(id, builder.setContent(notifyViews).build());
            notifyViews.setOnClickPendingIntent(R.id.notify_layout, ManagerCenterHelper.createManagerIntent());
        } else {
            AppUtils.showNotification(id, builder.setContent(notifyViews).build());
        }
    }

    public static void showNotification(int id, String subTitle, String token, PendingIntent intent) {
        // Delegates with a null title.
        showNotification(id, null, subTitle, token, intent);
    }

    public static void showNotification(int id, String title, String subTitle, String token, PendingIntent intent) {
        // Builds fresh views each time so the shared notifyViews are left alone, but it still uses
        // the shared builder. A null intent adds no layout click target here.
        RemoteViews views = PushNotificationFactory.createRemoteViews();
        views.setTextViewText(R.id.txt_title, title);
        views.setTextViewText(R.id.txt_sub_title, subTitle);
        views.setTextViewText(R.id.txt_time, DateUtils.formatCurrentTime());
        if (token != null) {
            views.setViewVisibility(R.id.btn_open, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.btn_open, PushNotificationFactory.createOpenIntent(token));
            views.setViewVisibility(R.id.txt_time, View.GONE);
        } else {
            views.setViewVisibility(R.id.btn_open, View.GONE);
            views.setViewVisibility(R.id.txt_time, View.VISIBLE);
        }
        if (intent != null) {
            views.setOnClickPendingIntent(R.id.notify_layout, intent);
        }
        AppUtils.showNotification(id, builder.setContent(views).build());
    }
}
