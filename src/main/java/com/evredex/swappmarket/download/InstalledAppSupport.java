/*
 * Keeps an in-memory list and a package-name map of the apps installed on the device, built by
 * scanning PackageManager and dropping system packages, excluded labels and this market itself.
 * The constructor calls clearAll, which subscribes the singleton to the event bus and scans local
 * packages, then passes them through loadInstalledList into save, oldest install first. Download
 * events add entries through save, and package-change events remove them through findById. Readers
 * use snapshotInstalledApps, which rescans when isEmpty returns false and hands back a copy.
 * Nested locks are always taken as installedApps first, then installedAppMap.
 */
package com.evredex.swappmarket.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.installed.api.TaskDao;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.report.LogReporter;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PackageUtils;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 已安装应用信息辅助类
 */
public class InstalledAppSupport  implements TaskDao {
    /**
     * 日志tag
     */
    private static final String TAG = "InstalledAppSupport";
    /**
     * App包名
     */
    private static final String SELF_PACKAGE = "com.evredex.swappmarket";
    /**
     * 系统应用包名关键字
     */
    private static final String[] SYSTEM_PACKAGE_PREFIXES = { "com.android",
            "com.google.android", "com.google", "com.mediatek",
            "brandedServiceLink", "com.qualcomm", "com.qrd", "com.broadcom",
            "com.cooliris.media", SELF_PACKAGE, "com.miui"};
    /**
     * 需要隐藏的应用名关键字
     */
    private static final String[] EXCLUDED_NAME_KEYWORDS = { "通讯录", "信息",
            "拨号器", "启动器", "计算器", "安装器", "时钟", "图库" };

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * constructor and its package scan run once, lazily, under the class-initialization lock.
     */
    private static class SingletonHolder {
        public static final InstalledAppSupport instance = new InstalledAppSupport();
    }

    /**
     * Used here only to tell whether an installed download is this market's own app.
     */
    private DownloadAppManager installHelper;
    /**
     * Set to true once loadInstalledList has run on a non-null list, and never reset in this
     * class; isEmpty returns it.
     */
    private boolean loaded;
    private Context appContext;
    /**
     * Newest install first; although synchronized, every iteration here still locks it explicitly,
     * as Collections.synchronizedList requires for iterators.
     */
    private final List<InstallAppInfo> installedApps;
    // 已安装app的HashMap，key为Packagename
    private final HashMap<String, InstallAppInfo> installedAppMap;
    private final List<InstallAppInfo> pendingInstallList;
    private final List<InstallAppInfo> pendingUninstallList;

    /**
     * appContext must be assigned before clearAll, because the scan reads packages through it.
     */
    private InstalledAppSupport() {
        this.appContext = SWApplication.getAppContext();
        this.installHelper = AppRuntime.getCacheStore();
        this.loaded = false;
        this.installedApps = Collections.synchronizedList(new ArrayList());
        this.installedAppMap = new HashMap();
        this.pendingInstallList = Collections.synchronizedList(new ArrayList(50));
        this.pendingUninstallList = Collections.synchronizedList(new ArrayList(
                50));
        clearAll();
    }

    public static final InstalledAppSupport getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public List loadAll() {
        return snapshotInstalledApps();
    }

    @Override
    public void clearAll() {
        // From here on, onDownloadProcessEvent and onPackageChangeEvent receive events.
        EventBusUtil.register(this);
        Logger.logDebugWithTag(TAG, "正在初始化本地已安装列表");
        List localInstalledList = scanLocalPackages(appContext);
        // A null list means PackageManager returned null, and an empty one means every package was
        // filtered out; either way the current list, map and loaded flag stay as they were.
        if ((localInstalledList == null)
                || (localInstalledList.size() == 0))
        {
            Logger.logErrorWithTag(TAG, "本地没有已安装的应用??");
        } else {
            Logger.logDebugWithTag(TAG, "本地找到["
                    + localInstalledList.size() + "]个已安装应用.");
            loadInstalledList(localInstalledList);
        }
    }

    /**
     * 已安装列表是否已加载完成
     */
    @Override
    public boolean isEmpty() {
        // Returns true only after a successful load, so snapshotInstalledApps rescans while this
        // is still false.
        return this.loaded;
    }

    @Override
    public int count() {
        return installedApps.size();
    }

    @Override
    public void refresh() {
        // The list and the map are cleared under separate locks, one after the other; the caller
        // here, loadInstalledList, refills both through save.
        synchronized (installedApps) {
            installedApps.clear();
        }
        synchronized (installedAppMap) {
            installedAppMap.clear();
        }
    }

    @Override
    public InstallAppInfo findByNameAndStatus(String packagename,
            int version) {
        Logger.logDebug(String.format(
                "获取AppInstallInfo, packageName=%s,version=%s", packagename, version));
        // Empty names, version 0 and versions below -1 are rejected without a scan; -1 and
        // positive versions go on to the search.
        if ((TextUtils.isEmpty(packagename)) || (version == 0)
                || (version < -1)) {
            return null;
        }
        // Both package name and version code must match, so a package held at version 5 and
        // queried with version 6 gives null, even though findByName would return it.
        synchronized (installedApps) {
            Iterator<InstallAppInfo> it;
            for (it = installedApps.iterator(); it.hasNext();) {
                InstallAppInfo ai = it.next();
                if (packagename.equals(ai.getPackageName())
                        && (ai.getVersionCode() == version)) {
                    Logger.logDebug("返回的InstallAppInfo=" + ai);
                    return ai;
                }
            }
        }
        return null;
    }

    @Override
    public InstallAppInfo findByName(String packagename) {
        // A null name returns null before the map is touched; otherwise this reflects whatever
        // save last stored for the package.
        synchronized (installedAppMap) {
            if ((packagename == null)
                    || (installedAppMap.containsKey(packagename) == false)) {
                return null;
            }
            return installedAppMap.get(packagename);
        }
    }

    /**
     * get install info by package name
     * @param packageName 包名
     * @return 对应的PackageInfo，未找到时为null
     */
    public PackageInfo getPackageInfo(String packageName) {
        // Queries PackageManager afresh on every call instead of the cached list, so it also finds
        // packages the scan filters out, such as system apps; returns null when no package
        // matches.
        List<PackageInfo> packages = SWApplication.getInstance().getPackageManager()
                .getInstalledPackages(0);
        if (CollectionUtil.isNotEmpty(packages))
        {
            for (PackageInfo packInfo : packages) {
                if (packInfo.packageName.equals(packageName)) {
                    return packInfo;
                }
            }
        }
        return null;
    }

    @Override
    public InstallAppInfo findById(String packagename) {
        // Despite the lookup name, this removes the first entry with the given package name from
        // both the list and the map and returns it, or returns null if none exists.
        if (TextUtils.isEmpty(packagename)) {
            Logger.logError("待移除的app包名为空");
            return null;
        }
        synchronized (installedApps) {
            for (InstallAppInfo ai : installedApps) {
                if (packagename.equals(ai.getPackageName())) {
                    // Removing during the for-each is followed straight away by a return, so the
                    // iterator is never advanced again and no ConcurrentModificationException
                    // arises.
                    if (installedApps.remove(ai))
                        Logger.logDebug("成功移除" + ai.getPackageName()
                                + "的安装信息." + ai);
                    else {
                        Logger.logDebug("成功移除" + ai.getPackageName()
                                + "的安装信息." + ai);
                    }
                    synchronized (installedAppMap) {
                        installedAppMap.remove(packagename);
                    }
                    return ai;
                }
            }
            return null;
        }
    }

    @Override
    public void save(InstallAppInfo installInfo) {
        Logger.logDebug("添加安装应用" + installInfo);
        // Entries for packages that AppUtils reports as absent are dropped, so a late event cannot
        // add an app that is already gone.
        if (!AppUtils.isAppInstalled(SWApplication.getAppContext(),
                installInfo.getPackageName())) {
            Logger.logError("添加安装失败，" + installInfo.getPackageName() + "不存在");
            return;
        }
        synchronized (this.installedApps) {
            // Drops any earlier entry for the same package before inserting, so installedApps
            // holds at most one entry per package and the newest one sits at index 0. The lock is
            // reentrant, so findById taking it again does not block. The map follows, so
            // findByName also sees packages added after the scan.
            findById(installInfo.getPackageName());
            this.installedApps.add(0, installInfo);/* 此代码要注意添加顺序(倒排序) */
            synchronized (installedAppMap) {
                installedAppMap.put(installInfo.getPackageName(), installInfo);
            }
            Logger.logDebug(installInfo.getLabel() + "成功添加应用安装信息");
        }
    }

    /**
     * 将手机已安装应用加载到内存，并且将installedAppMap初始化
     * @param installedList 已安装应用列表
     */
    private synchronized void loadInstalledList(List<InstallAppInfo> installedList)
    {
        // Emptying both structures first makes a reload replace the contents instead of appending
        // duplicates.
        refresh();
        if (installedList != null) {
            // 按照安装时间升序排列，逐个插入列表头部后最近安装的靠前
            Collections.sort(installedList, new InstallTimeComparator());

            // Each save re-checks installation and removes any earlier entry for the package; with
            // install dates 100, 300, 200 sorted to 100, 200, 300 and each pushed to the front,
            // the list ends as 300, 200, 100.
            for (InstallAppInfo ai : installedList) {
                save(ai);
            }
            this.loaded = true;
        }
    }

    /**
     * 快照获取本地已安装APP列表.
     * <p>
     * 特别注意:安装列表如果已经加载好，只需要调用快照取同步的内存列表数据，不需要重新执行重新扫描本地安装
     * </p>
     */
    public ArrayList<InstallAppInfo> snapshotInstalledApps() {
        // A rescan happens only while the load has not completed; afterwards the cached list is
        // served.
        if (!isEmpty()) {
            List localInstalledList = scanLocalPackages(appContext);
            Logger.logDebugWithTag(TAG, "本地找到["
                    + localInstalledList.size() + "]个已安装应用.");
            loadInstalledList(localInstalledList);
        }
        // The copy is taken under the list lock, so callers can iterate or change the result
        // without touching the shared list.
        ArrayList<InstallAppInfo> installedList = new ArrayList();
        synchronized (this.installedApps) {
            installedList.addAll(installedApps);
        }
        return installedList;
    }

    /**
     * Subscriber 接受（下载或安装，或其他会影响安装与下载状态的）相关事件
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread, priority = 77)
    public void onDownloadProcessEvent(AppMatch event) {
        Logger.logDebugWithTag(TAG, "InstalledAppSupport收到DownloadProcessEvent事件");

        DownloadAppInfo downloadAppInfo = event.getApp();
        // Only events whose download has reached the installed state go on; every other download
        // state is ignored.
        if (downloadAppInfo == null || !downloadAppInfo.isStateInstalled()) {
            return;
        }
        // This market's own installs are never added to the list.
        if (installHelper.isOwnApp(downloadAppInfo)) {
            Logger.logDebug("示例市场的安装成功事件，不进行加入卸载列表操作");
            return;
        }
        // For auto-resumed downloads, every field comes from the download record, the install date
        // is the current time, and an install report is sent; other installs take the path below.
        if (downloadAppInfo.isAutoResume()) {
            InstallAppInfo installAppInfo = new InstallAppInfo(
                    downloadAppInfo.getPackageName(),
                    downloadAppInfo.getVersionCode());
            installAppInfo.downloadState = downloadAppInfo.getDownloadState();
            installAppInfo.setInstallDate(System.currentTimeMillis());
            installAppInfo.setLabel(downloadAppInfo.getDisplayName());
            installAppInfo.setVersionName(downloadAppInfo.getVersionName());
            installAppInfo.setAppSize(downloadAppInfo.getFileSize());
            Logger.logDebugWithTag(TAG, downloadAppInfo.getPackageName()
                    + "添加到安装列表");
            save(installAppInfo);
            Logger.logDebugWithTag(TAG, downloadAppInfo.getPackageName()
                    + "上传安装成功的日志");
            LogReporter.reportInstall(downloadAppInfo);
            return;
        }
        // 非市场安装的应用，信息从本机包信息中读取
        InstallAppInfo installAppInfo = new InstallAppInfo(
                downloadAppInfo.getPackageName(),
                downloadAppInfo.getVersionCode());
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo pckgInfo = PackageUtils.getPackageInfo(downloadAppInfo.getPackageName(),appContext);
        // Casting the file length to int keeps only its low 32 bits, so an APK of 2 GiB or more
        // gets a wrapped size.
        installAppInfo.setAppSize((int) new File(pckgInfo.applicationInfo.sourceDir)
                .length());
        installAppInfo.setVersionName(pckgInfo.versionName);
        installAppInfo.setLabel(pckgInfo.applicationInfo.loadLabel(
                packageManager).toString());
        Logger.logDebugWithTag(TAG, "添加非市场安装的应用" + installAppInfo);
        save(installAppInfo);
    }

    /**
     * 扫描Android系统所有包信息
     * 
     * @param context
     * @return 已安装应用列表，获取失败时为null
     */
    private List<InstallAppInfo> scanLocalPackages(Context context)
    {
        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled while keeping their
        // data.
        PackageManager pckManager = context.getPackageManager();
        // Retrieve all known applications.
        List<PackageInfo> localAppList = pckManager
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<InstallAppInfo> installedList = null;
        if (localAppList != null) {
            installedList = new ArrayList();
            for (int i = 0; i < localAppList.size(); i++) {
                PackageInfo packageInfo = localAppList.get(i);
                if (packageInfo == null) {
                    continue;
                }

                String displayName = packageInfo.applicationInfo.loadLabel(
                        pckManager).toString();
                // Name and package filters run before any file access, so excluded packages are
                // never measured.
                if ((!isNameAllowed(displayName))
                        || (!isPackageAllowed(packageInfo.packageName))) {
                    continue;
                }
                if (packageInfo.applicationInfo.sourceDir.contains("/system/framework")) {
                    continue;
                }
                InstallAppInfo installInfo = new InstallAppInfo(
                        packageInfo.packageName, packageInfo.versionCode);
                // 设置apk大小
                installInfo.setAppSize((int) new File(packageInfo.applicationInfo.sourceDir)
                        .length());// 大小
                // File.length returns 0 for a missing file, so packages whose APK cannot be found
                // are skipped; a wrapped negative size from the int cast is skipped too.
                if( installInfo.getAppSize() <= 0){
                    continue;
                }
                installInfo.setLabel(packageInfo.applicationInfo.loadLabel(
                        pckManager).toString());
                installInfo.setVersionName(packageInfo.versionName);
                /* 系统目录下的应用及本应用不加入安装列表 */
                if (packageInfo.applicationInfo.sourceDir
                        .contains("/system/")
                        || packageInfo.packageName.equals(SELF_PACKAGE)) {
                    continue;
                }
                if ((packageInfo.applicationInfo.flags
                        & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0)
                {
                    installedList.add(installInfo);
                } else {
                    installedList.add(installInfo);
                }
            }

        }
        // Null only when PackageManager returned null; otherwise a possibly empty list.
        return installedList;
    }

    /**
     * 接收PackageChangeEvent,只负责将对应app包名的任务信息移除
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.PostThread, priority = 88)
    public void onPackageChangeEvent(final PackageChangeEvent event) {
        Logger.logDebugWithTag(TAG, "收到PackageChangeEvent事件");
        // Invalid events, or events with no installApp, are logged and dropped.
        if ((!event.isValid()) || (event.installApp == null)) {
            Logger.logErrorWithTag(TAG, "收到PackageChangeEvent事件，参数不合法");
            return;
        }
        // Removal happens only after the list has loaded and only for action value 1; all other
        // actions are ignored here.
        if (isEmpty()) {
            if (event.action == 1) {
                findById(event.installApp.getPackageName());
                return;
            }
        }
    }

    /**
     * 是否过滤此名字
     * 
     * @param name
     *            待过滤的应用名
     * @return true——允许，false——不允许
     */
    private boolean isNameAllowed(String name) {
        for (int j = 0; j < EXCLUDED_NAME_KEYWORDS.length; j++) {
            // Substring match on the label, so a label such as "图库Pro" is hidden because it
            // contains a keyword.
            if (name.contains(EXCLUDED_NAME_KEYWORDS[j])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 此包名是否被过滤
     * 
     * @param pckg
     *            待过滤的包名
     * @return true——允许，false——不允许
     */
    private boolean isPackageAllowed(String pckg) {
        for (int i = 0; i < SYSTEM_PACKAGE_PREFIXES.length; i++) {
            // Matching uses contains rather than a prefix test, so "com.android.chrome" is
            // rejected while exactly "com.android.vending" passes; SELF_PACKAGE is in the array,
            // so this market is also rejected here.
            if ((pckg.contains(SYSTEM_PACKAGE_PREFIXES[i]))
                    && (!pckg.equals("com.android.vending"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将列表B中应用信息拷贝到A当中
     */
    private void copyMatchingInfo(List<InstallAppInfo> src,
            List<InstallAppInfo> dest)
    {
        // An empty or null dest leaves src untouched.
        if ((dest == null) || (dest.size() == 0)) {
            return;
        }
        // For each src entry, the first dest entry with the same package name, ignoring case, and
        // an equal version code supplies the download state and install date; src entries without
        // a match keep their own values.
        for (InstallAppInfo a : src) {
            for (InstallAppInfo b : dest) {
                if (a.getPackageName() != null
                        && a.getPackageName().compareToIgnoreCase(
                                b.getPackageName()) == 0
                        && a.getVersionCode().equals(b.getVersionCode()))
                {
                    a.downloadState = b.getDownloadState();
                    a.setInstallDate(b.getInstallDate());
                    break;
                }
            }
        }
    }

    /**
     * 注销此辅助类中的事件分发
     */
    public void unregisterEvents() {
        // After this call the event handlers stop receiving events, but the cached list stays as
        // it is.
        EventBusUtil.unregister(this);
    }

    /**
     * 按安装时间升序排序
     * 
     */
    public class InstallTimeComparator implements Comparator<InstallAppInfo>
    {
        /**
         * Used by loadInstalledList so that inserting each entry at the front leaves the most
         * recent install first.
         */
        @Override
        public int compare(InstallAppInfo lhs, InstallAppInfo rhs) {
            return compareInstallTime(lhs, rhs);
        }

        public int compareInstallTime(InstallAppInfo lhs, InstallAppInfo rhs) {
            // An earlier install date sorts first; for dates 100 and 200 the result is -1.
            return lhs.getInstallDate() < rhs.getInstallDate() ? -1 : 1;
        }
    }
}
