/*
 * Keeps the in-memory record of app download tasks, loads it lazily from DownloadAppInfoCache, and
 * keeps it in step with download-progress events and package install and uninstall events from the
 * event bus. Tasks live in two lists: downloadingList holds tasks in progress and downloadedList
 * holds finished ones. Every task added to either list is also put into downloadAppInfoMap under
 * its file name, which serves as the task key. Most read methods call clearAll first while
 * initialized is false, so the database is read on first use. removeDownloadAppInfo drops a task
 * from both lists, the map and the database together.
 */
package com.evredex.swappmarket.download;

import android.content.Context;
import android.text.TextUtils;

import com.evredex.swappmarket.BuildConfig;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.database.DownloadAppInfoCache;
import com.evredex.swappmarket.installed.api.AppInfoDao;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.NetworkState;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.report.LogReporter;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PackageUtils;
import com.evredex.swappmarket.utils.ToastUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Singleton implementing AppInfoDao; the instance is built on the first getInstance call, and its
 * constructor loads the stored tasks.
 */
public class DownloadAppManager implements AppInfoDao {
    private static final String TAG = "DownloadAppSupport";

    /**
     * downloadAppInfoMap 以taskKey保存下载中列表和下载完成列表里的全部downloadAppInfo对象
     */
    private final Map<String, DownloadAppInfo> downloadAppInfoMap = new ConcurrentHashMap<>();

    /**
     * downloadingList保存下载中列表的任务
     */
    private final List<DownloadAppInfo> downloadingList = new CopyOnWriteArrayList<DownloadAppInfo>();
    /**
     * downloadedList保存已完成下载
     */
    private final List<DownloadAppInfo> downloadedList = new CopyOnWriteArrayList<DownloadAppInfo>();
    /**
     * Set only after a non-null database result has been loaded. While it stays false, the
     * accessors keep calling clearAll, so a null read from the database is retried on later calls.
     */
    private boolean initialized;

    /**
     * Loading in the constructor means the singleton is registered for events and filled from the
     * database as soon as it exists.
     */
    private DownloadAppManager() {
        clearAll();
    }

    /**
     * The holder class is loaded, and the instance created, only when instance is first read.
     */
    private static class InstanceHolder {
        public static final DownloadAppManager instance = new DownloadAppManager();
    }

    public static synchronized DownloadAppManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Registers this object with EventPoster, then reads every stored DownloadAppInfo and sorts it
     * into the two lists. Registration comes before both the null check and the initialized check,
     * so it runs on every call. The load itself is locked on downloadAppInfoMap and rechecks
     * initialized, so callers racing past the initialized checks in other methods still load the
     * records only once.
     */
    @Override
    public void clearAll() {
        // 注册事件监听
        EventPoster.register(this);
        List<DownloadAppInfo> infoList = DownloadAppInfoCache.getAllDownloadInfos();
        if (infoList == null) {
            // 数据库中没有下载记录，不再往下执行
            Logger.logDebugWithTag(TAG, "downloadAppInfos暂时没有下载信息任务，暂时没数据");
            return;
        }
        synchronized (downloadAppInfoMap) {
            if (initialized) {
                Logger.logDebug("已经初始化downloadAppInfo信息到任务列表");
                return;
            }
            // currentTime is taken once, so every record in this pass is aged against the same
            // instant.
            long currentTime = System.currentTimeMillis();
            for (DownloadAppInfo appInfo : infoList) {
                if (DownloadStates.isDownloadedState(appInfo.getDownloadState())) {
                    // The size check comes before the add, so the list grows to 21 entries before
                    // finished records start being skipped; skipped records stay in the database.
                    if (downloadedList.size() > 20) {
                        // 历史列表已经超过20条，则不再添加
                        continue;
                    }
                    // 1296000000 ms is 15 × 86400000 ms. createdTime is stamped when a download
                    // completes in onDownloadProcessEvent, so a finished record older than that is
                    // deleted from the database and not loaded.
                    if ((currentTime - appInfo.getCreatedTime()) > 1296000000) {
                        // 离下载完成已经超过15天，删除该记录
                        DownloadAppInfoCache.deleteDownloadInfo(appInfo);
                        continue;
                    }
                    // The record is listed first. If the app is no longer installed, it is reset
                    // to its default state. If it is the currently installed build of this app,
                    // removeDownloadAppInfo takes it out again from the lists, the map and the
                    // database.
                    addToDownloadedList(appInfo);
                    if (!AppUtils.isAppInstalled(SWApplication.getAppContext(), appInfo.getPackageName())) {
                        // 应用未安装，重置为默认状态
                        appInfo.forceReset();
                    } else if (isOwnApp(appInfo)) {
                        Logger.logDebug("发现已安装的顺网手机助手下载历史。删除DB. App=" + appInfo);
                        // 当前版本的顺网手机助手已安装，删除该记录
                        removeDownloadAppInfo(appInfo);
                    }
                    // A zero createdTime is given the load time in memory.
                    if (appInfo.getCreatedTime() == 0) {
                        // 没有创建时间的记录，补上当前时间
                        appInfo.setCreatedTime(currentTime);
                    }
                } else if (DownloadStates.isDownloadingState(appInfo.getDownloadState())) {
                    // Tasks for this app's own package with version code 133 are dropped from the
                    // lists, the map and the database instead of being restored.
                    if (BuildConfig.APPLICATION_ID.equals(appInfo.getPackageName())
                            && 133 == appInfo.getVersionCode()) {
                        // 版本133的顺网手机助手任务，从列表和数据库移除
                        removeDownloadAppInfo(appInfo);
                        continue;
                    }
                    // 正在下载、等待下载或正在启动的任务置为暂停，并加入下载中列表
                    if (appInfo.isStateDownloading() || appInfo.isStateWaiting() || appInfo.isStateStarting()) {
                        // Tasks that were running, waiting or starting when saved are set to state
                        // 4, which the log records as paused.
                        appInfo.setDownloadState(4);
                        Logger.logDebugWithTag(TAG, "downloadAppInfo，状态置为暂停");
                    }
                    addToDownloadingList(appInfo);
                }
            }
            // Set inside the lock and only after the whole loop, so a partly loaded pass is never
            // marked done.
            initialized = true;

        }
    }

    @Override
    public DownloadAppInfo findByPackageName(String packageName) {
        DownloadAppInfo downloadAppInfo = null;
        if (TextUtils.isEmpty(packageName)) {
            Logger.logErrorWithTag(TAG, "taskKey 不合法 取不出数据 ");
        } else {
            if (!initialized) {
                clearAll();
            }
            if (downloadAppInfoMap.containsKey(packageName)) {
                downloadAppInfo = downloadAppInfoMap.get(packageName);
            }
        }
        return downloadAppInfo;
    }

    /**
     * Membership is checked by the task's file name in the map, so it covers tasks in both lists.
     */
    public boolean containsAppInfo(DownloadAppInfo appInfo) {
        if (appInfo == null) {
            Logger.logErrorWithTag(TAG, "appInfo 为空 不存在列表中 ");
            return false;
        } else {
            if (!initialized) {
                clearAll();
            }
            return downloadAppInfoMap.containsKey(appInfo.getFileName());
        }
    }

    /**
     * Scans the map for the first task whose package name equals pkgName and returns that task's
     * getId(), or -1 when none matches. It does not trigger the lazy load. When several versions
     * of one package are stored, which one is found depends on the map's iteration order.
     */
    public int getStateByPackageName(String pkgName) {
        int state = -1;
        for (String key : downloadAppInfoMap.keySet()) {
            DownloadAppInfo appInfo = downloadAppInfoMap.get(key);
            if (appInfo != null && appInfo.getPackageName().equals(pkgName)) {
                state = appInfo.getId();
                break;
            }
        }
        return state;
    }

    public boolean containsTaskKey(String taskKey) {
        if (TextUtils.isEmpty(taskKey)) {
            Logger.logErrorWithTag(TAG, "taskKey 不合法 不存在列表中 ");
            return false;
        } else {
            if (!initialized) {
                clearAll();
            }
            return downloadAppInfoMap.containsKey(taskKey);
        }
    }

    /**
     * Puts appInfo into the map under its file name only when that key is absent, so an existing
     * entry under the same key is kept. Both addTo methods call this, which keeps the map in step
     * with the lists.
     */
    @Override
    public void delete(DownloadAppInfo appInfo) {
        if (appInfo == null) {
            Logger.logErrorWithTag(TAG, "添加的downloadInfo为空");
            return;
        }
        final String name = appInfo.getFileName();
        if (!downloadAppInfoMap.containsKey(name)) {
            Logger.logDebugWithTag(TAG, "添加downloadAppInfo至mDownloadAppInfoMap对象列表" + appInfo);
            downloadAppInfoMap.put(name, appInfo);
        }
    }

    /**
     * Removes only the map entry, found by file name, and leaves both lists untouched. A full
     * removal goes through removeDownloadAppInfo.
     */
    public void removeAppInfoFromMap(DownloadAppInfo appInfo) {
        if (appInfo == null) {
            Logger.logErrorWithTag(TAG, "删除的downloadInfo为空");
            return;
        }
        final String name = appInfo.getFileName();
        if (downloadAppInfoMap.containsKey(name)) {
            Logger.logDebugWithTag(TAG, "删除downloadAppInfo至mDownloadAppInfoMap对象列表" + appInfo);
            downloadAppInfoMap.remove(name);
        }
    }

    /**
     * Builds a new list from downloadingList holding tasks in the downloading, waiting or unknown
     * state. Locking downloadingList keeps the filter from interleaving with the add and remove
     * methods that lock it.
     */
    public List<DownloadAppInfo> getActiveDownloadList() {
        if (!initialized) {
            clearAll();
        }
        List<DownloadAppInfo> activeDownloadList = new ArrayList<>();
        synchronized (downloadingList) {
            for (DownloadAppInfo appInfo : downloadingList) {
                if (appInfo.isStateDownloading()
                        || appInfo.isStateWaiting()
                        || appInfo.isStateUnknown()
                        ) {
                    activeDownloadList.add(appInfo);
                }
            }
        }
        return activeDownloadList;
    }


    /**
     * Selects completed-state tasks from downloadingList, not from downloadedList.
     */
    public List<DownloadAppInfo> getInstalledList() {
        if (!initialized) {
            clearAll();
        }
        List<DownloadAppInfo> activeDownloadList = new ArrayList<>();
        synchronized (downloadingList) {
            for (DownloadAppInfo appInfo : downloadingList) {
                if (appInfo.isStateCompleted()) {
                    activeDownloadList.add(appInfo);
                }
            }
        }
        return activeDownloadList;
    }

    /**
     * Returns every task in downloadingList except completed and installed ones.
     */
    public List<DownloadAppInfo> getUnfinishedList() {
        if (!initialized) {
            clearAll();
        }
        List<DownloadAppInfo> activeDownloadList = new ArrayList<>();
        synchronized (downloadingList) {
            for (DownloadAppInfo appInfo : downloadingList) {
                if (appInfo.isStateCompleted() || appInfo.isStateInstalled()) {
                    continue;
                } else {
                    activeDownloadList.add(appInfo);
                }
            }
        }
        return activeDownloadList;
    }


    /**
     * Looks packageName up as a map key and returns whether that task's state passes
     * DownloadStates.isDownloadedState. Returns false when the key is absent.
     */
    public boolean isDownloadingTask(String packageName) {
        if (!initialized) {
            clearAll();
        }
        if (downloadAppInfoMap.containsKey(packageName)) {
            return DownloadStates.isDownloadedState(downloadAppInfoMap.get(packageName).getDownloadState());
        }
        return false;
    }

    @Override
    public List<DownloadAppInfo> loadAll() {
        if (!initialized) {
            clearAll();
        }
        // Returns the live downloadedList itself, not a copy.
        return downloadedList;
    }

    /**
     * 获取当前的downloadingList列表。警告：不允许外部修改downlodingList的任何成员，也不能直接调用该列表的原始方法。添加或移除请通过该类的方法来处理
     */
    @Override
    public List<DownloadAppInfo> loadActive() {
        if (!initialized) {
            clearAll();
        }
        return downloadingList;
    }

    /**
     * True when appInfo has this running app's package name and the version code that PackageUtils
     * reports for it.
     */
    public boolean isOwnApp(DownloadAppInfo appInfo) {
        Context context = SWApplication.getAppContext();
        String packageName = context.getPackageName();
        int versionCode = PackageUtils.getVersionCode(context, packageName);
        return appInfo.getVersionCode() == versionCode && appInfo.getPackageName().equals(packageName);
    }

    /**
     * Returns the first match in list order. Both add methods insert at index 0, so newer entries
     * come first.
     */
    public DownloadAppInfo findDownloadedByPackageName(String packageName) {
        if (!initialized) {
            clearAll();
        }
        DownloadAppInfo downloadAppInfo = null;
        for (DownloadAppInfo appInfo : downloadedList) {
            if (appInfo.getPackageName().equals(packageName)) {
                downloadAppInfo = appInfo;
                break;
            }
        }
        return downloadAppInfo;
    }

    /**
     * Matches when the given appName contains the stored app name, so a query of "Maps Lite" finds
     * a task named "Maps". The first such task in list order is returned.
     */
    public DownloadAppInfo findDownloadingByAppName(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            if (!initialized) {
                clearAll();
            }
            for (DownloadAppInfo appInfo : downloadingList) {
                if (appName.contains(appInfo.getAppName())) {
                    return appInfo;
                }
            }
        } else {
            Logger.logError("appName为空，findDownloadingListByAppName 不能查找");
        }
        return null;
    }

    public DownloadAppInfo findDownloadingByPackageName(String packageName) {
        if (!initialized) {
            clearAll();
        }
        DownloadAppInfo appInfo;
        for (Iterator<DownloadAppInfo> it = downloadingList.iterator(); it.hasNext(); ) {
            appInfo = it.next();
            if (appInfo.getPackageName().equals(packageName)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * The add runs only if the removal succeeded, so a task that is not in the downloading list is
     * never put into the finished list here.
     */
    public void moveDownloadingToDownloaded(DownloadAppInfo appInfo) {
        if (removeFromDownloadingList(appInfo)) {
            addToDownloadedList(appInfo);
        }
    }

    /**
     * Counts the whole downloadingList in any state, without triggering the lazy load.
     */
    public int getDownloadingCount() {
        int count;
        count = downloadingList.size();
        return count;
    }


    public void moveDownloadedToDownloading(DownloadAppInfo appInfo) {
        if (removeFromDownloadedList(appInfo)) {
            addToDownloadingList(appInfo);
        }
    }


    /**
     * The contains check and the add run under the list lock, so concurrent callers cannot insert
     * the same task twice. New tasks go to the front, and the map entry is created through delete.
     */
    public void addToDownloadingList(DownloadAppInfo appInfo) {
        if (appInfo == null) {
            Logger.logErrorWithTag(TAG, "AppDownload为空");
            return;
        }
        synchronized (downloadingList) {
            if (!downloadingList.contains(appInfo)) {
                Logger.logDebugWithTag(TAG, "添加downloadApp至下载列表" + appInfo);
                downloadingList.add(0, appInfo);
                // 同时加入任务map
                delete(appInfo);
            }
        }
    }

    public void addToDownloadedList(final DownloadAppInfo appInfo) {
        if (appInfo == null) {
            Logger.logErrorWithTag(TAG, "AppDownload为空");
            return;
        }
        synchronized (downloadedList) {
            if (!downloadedList.contains(appInfo)) {
                Logger.logDebugWithTag(TAG, "添加downloadApp至下载完成列表" + appInfo);
                downloadedList.add(0, appInfo);
                delete(appInfo);
            }
        }
    }



    /**
     * Returns true only when this call actually removed the task; the move methods depend on that
     * result.
     */
    public boolean removeFromDownloadingList(DownloadAppInfo appInfo) {
        if (appInfo != null) {
            synchronized (downloadingList) {
                if (downloadingList.contains(appInfo)) {
                    if (downloadingList.remove(appInfo)) {
                        Logger.logDebugWithTag(TAG, "下载列表里成功移除downloadAppInfo" + appInfo);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean removeFromDownloadedList(DownloadAppInfo appInfo) {
        if (appInfo != null) {
            synchronized (downloadedList) {
                if (downloadedList.contains(appInfo)) {
                    if (downloadedList.remove(appInfo)) {
                        Logger.logDebugWithTag(TAG, "下载历史列表里成功移除downloadAppInfo" + appInfo);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Runs on a new thread. Iterating a copy-on-write list walks a snapshot, so
     * removeDownloadAppInfo removing entries from that same list during the loop does not disturb
     * it. Each task is removed from the lists, the map and the database before its apk file is
     * deleted.
     */
    public void deleteDownloadedApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final DownloadAppInfo appInfo : downloadedList) {
                    removeDownloadAppInfo(appInfo);
                    DownloadUtils.deleteApkFile(appInfo);
                }
            }
        }).start();
    }

    public NetworkState getDownloadCenter() {
        return AppRuntime.getDeviceInfo();
    }

    public void unregisterEventBus() {
        EventBusUtil.unregister(this);
    }

    /**
     * Handles download-state events on a background thread at priority 99, reporting each one to
     * LogReporter before acting on its state. Waiting and paused tasks are saved. Completed tasks
     * get a fresh createdTime (the age that clearAll checks), are saved, reported as installs and
     * passed to InstallSupport. Failed or errored tasks are put back into the downloading list and
     * saved. The init, installed and deleting states only log.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch event) {
        final DownloadAppInfo appInfo = event.getApp();
        if (appInfo == null) {
            Logger.logErrorWithTag(TAG, "事件中的downloadAppInfo为空");
            return;
        }
        Logger.logDebugWithTag(TAG, "收到DownloadProcessEvent的" + event.getApp().getDownloadStateText() + "事件. DownloadAppInfo=" + event.getApp());
        Logger.logDebugWithTag(TAG, appInfo.getPackageName() + ",当前的downloadState为" + appInfo.getDownloadStateText());

        LogReporter.reportDownload(appInfo);
        if (appInfo.isStateInit()) {
            // An init-state task is looked up by its file name; without a stored record, handling
            // stops here.
            DownloadAppInfo storedTask = findByPackageName(appInfo.getFileName());
            if (null == storedTask) {
                Logger.logError("无任务记录，不进行恢复动作");
                return;
            }
            Logger.logDebug(appInfo.getPackageName() + "添加到进行中列表并从历史列表移除");
        } else if (appInfo.isStateWaiting()) {
            Logger.logDebug(appInfo.getPackageName() + "等待状态同步数据库");
            DownloadAppInfoCache
                    .saveDownloadInfo(appInfo);
        } else if (appInfo.isStateInstalled()) {
            Logger.logDebug(appInfo.getPackageName() + "添加到下载历史列表并从进行中列表移除");
        } else if (appInfo.isStateDeleting()) {
            Logger.logDebug(appInfo.getPackageName() + "删除任务");
        } else if (appInfo.isStateCompleted()) {
            Logger.logDebug(appInfo.getPackageName() + "下载完成状态同步数据库");
            appInfo.setCreatedTime(System.currentTimeMillis());
            DownloadAppInfoCache.saveDownloadInfo(appInfo);
            LogReporter.reportInstall(appInfo);
            InstallSupport.getInstance().updateStatus(appInfo.getPackageName(),
                    appInfo.getVersionCode());

        } else if (appInfo.isStatePaused()) {
            Logger.logDebug(appInfo.getPackageName() + "下载暂停状态同步数据库");
            DownloadAppInfoCache.saveDownloadInfo(appInfo);
        } else if (appInfo.isStateFailed() || appInfo.isStateError()) {
            Logger.logErrorWithTag(TAG, appInfo.getPackageName() + "：因" + appInfo.getSavePath() + "下载失败，试图加入下载中队列");
            addToDownloadingList(appInfo);
            Logger.logError(appInfo.getPackageName() + "下载失败状态同步数据库");
            DownloadAppInfoCache.saveDownloadInfo(appInfo);
        }
    }

    /**
     * 处理应用安装和卸载事件，同步appInfo的DownloadState状态
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread, priority = 99)
    public void onPackageChangeEvent(final PackageChangeEvent event) {
        // As the log lines show, action 0 is handled as an install and action 1 as an uninstall;
        // other values are ignored.
        if (event.action == 0) {
            Logger.logDebugWithTag(TAG, "DownloadAppSupport收到PackageChangeEvent安装事件");
            if (!event.isValid()) {
                return;
            }
            final String installName = event.installApp.getPackageName();
            final int version = event.installApp.getVersionCode();
            // The lookup key is built from the installed package name and version code.
            String taskKey = DownloadUtils.formatTaskKey(installName, version);
            final DownloadAppInfo appInfo = findByPackageName(taskKey);
            if (appInfo != null) {
                // The task moves to the finished list, is set to state 9 (install success) and
                // saved. Its id is copied onto event.installApp before that is posted at the end.
                moveDownloadingToDownloaded(appInfo);
                appInfo.setDownloadState(9);
                event.installApp.setId(appInfo.getId());
                Logger.logDebugWithTag(TAG, appInfo.getPackageName() + "安装成功状态同步数据库");
                DownloadAppInfoCache.saveDownloadInfo(appInfo);
                // Collect history is updated only when no user name is set.
                if (!AppRuntime.hasUserName()) {
                    CollectHistoryCache.addDownloadInfo(appInfo);
                }
                // 安装完成之后，按设置删除apk文件
                deleteApkFile(appInfo);

                AutoInstallHelper.sendInstallFinishBroadcast();
            } else {
                // 非手机助手下载的程序，只创建安装成功状态的对象
                DownloadAppInfo newDownloadApp = new DownloadAppInfo(installName, version);
                newDownloadApp.setGprs(false);
                newDownloadApp.setDownloadState(9);
                String selfAPPName = installName;
                Logger.logWarnWithTag(TAG, String.format("该应用非通过手机助手下载，不会操作安装完成列表. appname=%s, version=%s", selfAPPName, version));
                Logger.logErrorWithTag(TAG, "非助手下载类app安装完成之后做检查更新动作");
            }
            // Posted after both branches, so listeners hear of every valid install.
            EventPoster.postInstallApp(event.installApp);

        } else if (event.action == 1) {
            Logger.logDebug("监听到 " + event.installApp.getPackageName() + "卸载");
            final String packageName = event.installApp.getPackageName();
            // Only tasks in the finished list are reset on uninstall; a task still in
            // downloadingList is left as it is.
            final DownloadAppInfo appInfo = findDownloadedByPackageName(packageName);
            if (appInfo != null) {
                if (AppRuntime.getUpdateStore().findByName(packageName) != null) {
                    // 有可用更新时重新打开更新提醒
                    appInfo.setNotifyEnabled(true);
                }

                // 卸载成功，重置下载进度和状态
                appInfo.resetProgress();
                appInfo.setDownloadState(0);
                AutoInstallHelper.sendUninstallFinishBroadcast();

                Logger.logDebug("设置 " + event.installApp.getPackageName() + "为默认下载状态");
            }
        }
    }

    /**
     * 开启安装后删除安装包且apk文件存在时，删除已安装应用的apk文件
     **/
    public void deleteApkFile(final DownloadAppInfo appInfo) {
        final boolean deleteApk = AppSettings.installationDeletePackage;

        if (deleteApk && AppUtils.apkFileExists(appInfo)) {
            // Deletion runs on the io scheduler, and the result is delivered on the Android main
            // thread, where the toast is shown. The toast appears only when the delete reports
            // success.
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> emiter) {
                    emitDeleteResult(emiter);
                }

                private void emitDeleteResult(Subscriber<? super Boolean> emiter) {
                    final boolean result = DownloadUtils.deleteApkFile(appInfo);
                    emiter.onNext(result);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean deleted) {
                            onResult(deleted);
                        }

                        private void onResult(Boolean deleted) {
                            if (deleted) {
                                ToastUtils.showToast(appInfo.getAppName() + "安装包已删除");
                            }
                        }
                    });
        }

    }

    /**
     * appInfo must be non-null, because resetProgress is called on it first. Each removal step
     * tolerates the task being absent, so this works for a task in either list or in neither.
     */
    public void removeDownloadAppInfo(DownloadAppInfo appInfo) {
        appInfo.resetProgress();
        // 从下载完成列表移除
        removeFromDownloadedList(appInfo);
        // 从下载进行中列表移除
        removeFromDownloadingList(appInfo);
        // 从任务map移除
        removeAppInfoFromMap(appInfo);
        // 从本地数据库移除
        DownloadAppInfoCache.deleteDownloadInfo(appInfo);
    }
}
