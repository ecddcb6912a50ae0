/*
 * Keeps pending app updates in memory and in UpdateAppInfoCache as one lazily created instance,
 * which registers itself on the event bus when it is built. loadFromDb restores saved entries at
 * start. New entries arrive through remove, insertAll and addFromServer, and each passes
 * needsUpgrade, which compares version codes with queued entries and with the installed list from
 * AppRuntime.getConfigCache(). markAsUpdatable and markAsNotUpdatable move an entry between the
 * two sets and write it back. Event handlers follow download progress and package installs, and
 * close() gates a check behind an eight-hour interval kept in preferences.
 */
package com.evredex.swappmarket.download;

import android.content.Context;

import com.evredex.swappmarket.BuildConfig;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.database.UpdateAppInfoCache;
import com.evredex.swappmarket.installed.api.HistoryDao;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.InstallAppEvent;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swmarket.greendao.UpgradeAppEntity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Tracks two sets keyed by package name, each a map with a matching list: "updatable" entries have
 * auto update on, and "upgrade" entries have it off. The store's own update (its own package name,
 * see UpgradeAppEntity.isPackageNameEmpty) is held separately in selfUpgradeApp.
 */
public class UpdateAppSupport implements HistoryDao {
    private final List<UpgradeAppEntity> updatableList = Collections.synchronizedList(new ArrayList<UpgradeAppEntity>());
    private final Map<String, UpgradeAppEntity> updatableMap = Collections.synchronizedMap(new HashMap<String, UpgradeAppEntity>());

    /**
     * Preference key under which the last check time is read and written, in milliseconds since
     * the epoch.
     */
    public static final String LAST_UPDATE_TIME_KEY = "update_last_time";
    private static final String TAG = "UpdateAppSupport";
    // 保存需要更新的App记录
    private final List<UpgradeAppEntity> upgradeList = Collections
            .synchronizedList(new ArrayList<UpgradeAppEntity>());
    private final Map<String, UpgradeAppEntity> upgradeMap = Collections
            .synchronizedMap(new HashMap<String, UpgradeAppEntity>());

    /**
     * Set in clearAll, which runs from the constructor, so needsUpgrade can use it once
     * construction has finished.
     */
    private InstalledAppSupport installedApps;
    private UpgradeAppEntity selfUpgradeApp;
    private Subscription subscription;
    private DownloadAppManager appCache = AppRuntime.getCacheStore();
    // 当前安装列表
    private InstalledAppSupport installedListData = AppRuntime.getConfigCache();
    /**
     * Set by the first close() call that passes all its gates; later calls then only log.
     */
    private boolean checking = false;

    /**
     * The holder class creates the instance on first access, and its constructor registers it on
     * the event bus and loads the cache.
     */
    public static synchronized UpdateAppSupport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UpdateAppSupport() {
        clearAll();
    }

    private static class SingletonHolder {
        public static final UpdateAppSupport INSTANCE = new UpdateAppSupport();
    }

    @Override
    public void clearAll() {
        EventBusUtil.register(this);
        loadFromDb();
        installedApps = AppRuntime.getConfigCache();
        EventPoster.postConfigChange();
    }

    /**
     * Moves an entry from the upgrade set to the head of the updatable set and writes the new
     * auto-update flag through modifyUpdateInfo.
     */
    public void markAsUpdatable(UpgradeAppEntity app) {
        app.setAutoUpdate(true);
        upgradeMap.remove(app.getPackageName());
        upgradeList.remove(app);
        updatableMap.put(app.getPackageName(), app);
        updatableList.add(0, app);
        UpdateAppInfoCache.modifyUpdateInfo(app);
    }

    /**
     * Mirror of markAsUpdatable. The entry goes to the head of the upgrade list with auto update
     * off.
     */
    public synchronized void markAsNotUpdatable(UpgradeAppEntity app) {
        app.setAutoUpdate(false);
        updatableMap.remove(app.getPackageName());
        updatableList.remove(app);
        upgradeMap.put(app.getPackageName(), app);
        upgradeList.add(0, app);
        UpdateAppInfoCache.modifyUpdateInfo(app);
    }

    public boolean removeUpdatableByName(String packageName) {
        UpgradeAppEntity upatable = findUpdatable(packageName);
        return removeUpdatable(upatable);
    }

    public boolean removeUpdatable(UpgradeAppEntity app) {
        if (null == app) {
            return false;
        }
        // A synchronizedMap wrapper uses itself as its lock, so this block keeps the map and list
        // changes together against other map calls. The result is the cache delete result, and
        // false when the package was not in the map.
        synchronized (updatableMap) {
            if (updatableMap.remove(app.getPackageName()) != null) {
                updatableList.remove(app);
                return UpdateAppInfoCache.deleteUpdateInfo(app);
            }
        }
        return false;
    }

    @Override
    public boolean existsByKey(String packageName) {
        UpgradeAppEntity target = findByName(packageName);
        return removeFromUpgradeList(target);
    }

    private boolean removeFromUpgradeList(UpgradeAppEntity app) {
        if (null == app) {
            return false;
        }
        synchronized (upgradeMap) {
            if (upgradeMap.remove(app.getPackageName()) != null) {
                Logger.logDebug("成功移除更新的app: " + app);
                upgradeList.remove(app);
                return UpdateAppInfoCache.deleteUpdateInfo(app);
            }
            Logger.logError("移除更新的app失败: " + app);
        }
        return false;
    }

    /**
     * Returns null for an unknown package name.
     */
    public UpgradeAppEntity findUpdatable(String packageName) {
        UpgradeAppEntity app = null;
        if (updatableMap.containsKey(packageName)) {
            app = updatableMap.get(packageName);
        }
        return app;
    }

    @Override
    public UpgradeAppEntity findByName(String packageName) {
        UpgradeAppEntity app = null;
        // A null or empty name is rejected before the lookup, so it never reaches the map.
        if (null == packageName || "".equals(packageName)) {
            Logger.logError("传入的packname为空");
            return null;
        }
        if (upgradeMap.containsKey(packageName)) {
            app = upgradeMap.get(packageName);
        }
        return app;
    }

    @Override
    public void update(UpgradeAppEntity model) {
        // Adds to the head of the updatable list without checking for an entry with the same
        // package name. A repeat therefore leaves two list elements, while the map keeps the newer
        // one.
        synchronized (updatableMap) {
            updatableList.add(0, model);
            updatableMap.put(model.getPackageName(), model);
            if (null != model) {
                UpdateAppInfoCache.insertUpdateInfo(model);
            }
        }
    }

    @Override
    public void remove(UpgradeAppEntity app) {
        Logger.logDebug("添加待更新的app" + app);
        // needsUpgrade may already have dropped an older queued version of the same package before
        // this point.
        if (!needsUpgrade(app) || contains(app)) {
            return;
        }
        synchronized (upgradeMap) {
            // The own package name marks the store's own update, which never enters upgradeMap.
            if (app.isPackageNameEmpty()) {
                selfUpgradeApp = app;
            } else {
                upgradeMap.put(app.getPackageName(), app);
                upgradeList.add(0, app);
            }
            // The save covers the self-update entry too, so loadFromDb can restore it.
            UpdateAppInfoCache.saveUpdateInfo(app);
        }
    }

    /**
     * Decides whether an entry is newer than what is queued or installed. If the same version is
     * already queued, it returns false. If the version is higher than a queued one, the old entry
     * is dropped and it returns true. A higher queued version also makes it return false.
     */
    public boolean needsUpgrade(UpgradeAppEntity app) {
        if (null == app) {
            return false;
        }
        if (upgradeMap.containsKey(app.getPackageName())) {
            UpgradeAppEntity upgradeApp = upgradeMap.get(app.getPackageName());
            if (upgradeApp.getVersionCodeNew().equals(app.getVersionCodeNew())) {
                return false;
            } else if (app.getVersionCodeNew() > upgradeApp.getVersionCodeNew()) {
                removeFromUpgradeList(upgradeApp);
                return true;
            } else {
                return false;
            }
        }
        // Example: the package is installed at version 4 and the entry offers 6, so the result is
        // true. If it offers 4, the result is false and the entry is left alone.
        InstallAppInfo installedApp = installedApps
                .findByName(app.getPackageName());
        if (null != installedApp) {
            if (app.getVersionCodeNew() > installedApp.getVersionCode()) {
                // 新版本号大于已安装app的版本号
                return true;
            }
        } else {
            // 处理应用商店自更新
            if (BuildConfig.APPLICATION_ID.equals(app.getPackageName()) && app.getVersionCodeNew() > BuildConfig.VERSION_CODE) {
                return true;
            }
            // 如果待升级的app不在已安装的列表中,删除它
            dropOutdated(app);
        }
        return false;
    }


    /**
     * Chooses the set by the entry's auto-update flag, so an entry is only looked up where
     * markAsUpdatable or markAsNotUpdatable would have put it.
     */
    private void dropOutdated(UpgradeAppEntity app) {
        if (app == null) {
            return;
        }
        if (app.isAutoUpdate()) {
            removeUpdatable(app);
        } else {
            removeFromUpgradeList(app);
        }
    }

    /**
     * 更新时间间隔
     */
    @Override
    public boolean isEmpty() {
        // 1000 * 60 * 60 * 8 is 28,800,000 ms, or eight hours. A check 9 hours ago gives true and
        // one 2 hours ago gives false. Math.abs also treats a stored time ahead of the clock as
        // elapsed.
        return Math.abs(System.currentTimeMillis() - getLastCheckTime()) > 1000 * 60 * 60 * 8L;
    }

    /**
     * Download task for an upgrade entry. The entry's sort key holds the local APK path (see
     * onDownloadProcessEvent) and its apk path the download URL.
     */
    private DownloadAppInfo toDownloadInfo(UpgradeAppEntity app) {
        DownloadAppInfo downloadAppInfo = new DownloadAppInfo(app.getPackageName(), app.getVersionCodeNew());
        downloadAppInfo.setId(app.getAppId());
        downloadAppInfo.setAppSize(app.getSize());
        downloadAppInfo.setLabel(app.getLabel());
        downloadAppInfo.setDisplayName(app.getSortKey());
        downloadAppInfo.setDownloadUrl(app.getApkPath());
        downloadAppInfo.setIconUrl(app.getMd5());
        downloadAppInfo.setVersionName(app.getVersionName());
        return downloadAppInfo;
    }

    private void processList(List<UpgradeAppEntity> list, boolean saveDb) {
        if (null == list || list.size() == 0) {
            return;
        }
        for (UpgradeAppEntity app : list) {
            remove(app);
        }
        // Items that remove() accepted are saved again here. The first exception
        // stops the remaining saves.
        if (saveDb) {
            try {
                Logger.logDebug("更新数据库的APP可更新列表信息");
                for (UpgradeAppEntity app : list) {
                    // Compares by reference, so an entry that remove() turned down, even one equal
                    // to a queued entry, is not saved again.
                    if (app != null && (app == selfUpgradeApp || app == upgradeMap.get(app.getPackageName()))) {
                        UpdateAppInfoCache.saveUpdateInfo(app);
                    }
                }
            } catch (Exception e) {
                Logger.logError("重置数据库可更新列表数据出错!" + e.getMessage());
            }
        }
    }

    /**
     * Each non-null server record becomes a new entity and goes through remove(). Nothing is saved
     * again here, unlike insertAll.
     */
    public void addFromServer(List<AppInfo.UpgradeAppCheckRes.App> apps) {
        if (null == apps) {
            return;
        }
        for (AppInfo.UpgradeAppCheckRes.App app : apps) {
            if (app != null) {
                remove(new UpgradeAppEntity(app));
            }
        }
    }

    @Override
    public void insertAll(List<UpgradeAppEntity> list) {
        processList(list, true);
    }

    public void loadFromDb() {
        // Rows are sorted by order of tests. Auto update on wins first, so an own-package row with
        // auto update on lands in the updatable set.
        List<UpgradeAppEntity> list = UpdateAppInfoCache.getUpdateInfos();
        if (!CollectionUtil.isNotEmpty(list)) {
            return;
        }
        for (UpgradeAppEntity app : list) {
            if (app.isAutoUpdate()) {
                updatableMap.put(app.getPackageName(), app);
                updatableList.add(app);
            } else if (app.isPackageNameEmpty() && 133 < app.getVersionCodeNew()) {
                selfUpgradeApp = app;
            } else if (app.isPackageNameEmpty() && 133 >= app.getVersionCodeNew()) {
                selfUpgradeApp = null;
                UpdateAppInfoCache.deleteUpdateInfo(app);
            } else {
                // Rows are appended here in cache order, while later additions go to the head of
                // the list.
                upgradeMap.put(app.getPackageName(), app);
                upgradeList.add(app);
            }
        }
    }

    @Override
    public List<UpgradeAppEntity> loadAll() {
        // Returns the live synchronized list. Iterating it needs a lock on the list itself, as for
        // any Collections.synchronizedList.
        return updatableList;
    }

    @Override
    public boolean contains(UpgradeAppEntity obj) {
        // Checks only the updatable set, and only for the same new version. The entry must be
        // non-null, because its package name is read first.
        if (updatableMap.containsKey(obj.getPackageName())) {
            UpgradeAppEntity upgradeApp = updatableMap.get(obj.getPackageName());
            if (obj.getVersionCodeNew().equals(upgradeApp.getVersionCodeNew())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int count() {
        // Counts map keys, which can differ from getUpgradeListSize when the list holds more than
        // one element for a package.
        return upgradeMap.size();
    }

    @Override
    public List<UpgradeAppEntity> loadRecent() {
        return upgradeList;
    }

    @Override
    public UpgradeAppEntity findByKey(String key, int version) {
        UpgradeAppEntity app = null;
        // Both the package and the version must match. Example: the queued version is 12, so
        // asking for 11 gives null.
        if (null == key || "".equals(key)) {
            Logger.logError("传入的packname为空");
            return null;
        }
        if (upgradeMap.containsKey(key)) {
            app = upgradeMap.get(key);
            if (app.getPackageName().equals(key)
                    && app.getVersionCodeNew() == version) {
                return app;
            }
        }
        return null;
    }

    @Override
    public void reset() {
        // Clears the cache and all four collections, but selfUpgradeApp keeps its value.
        UpdateAppInfoCache.clearUpdateInfos();
        upgradeMap.clear();
        upgradeList.clear();
        updatableList.clear();
        updatableMap.clear();
    }

    private long getLastCheckTime() {
        Context context = SWApplication.getAppContext();
        // A new helper is built on each call, reading the preference through the application
        // context.
        PrefsHelper helper = new PrefsHelper(context);
        return helper.getLong(LAST_UPDATE_TIME_KEY);
    }

    private void saveLastCheckTime() {
        Context context = SWApplication.getAppContext();
        PrefsHelper helper = new PrefsHelper(context);
        helper.putLong(LAST_UPDATE_TIME_KEY, System.currentTimeMillis());
    }

    public int getUpgradeListSize() {
        return upgradeList.size();
    }

    /**
     * 检查更新
     */
    @Override
    public void close() {
        // isEmpty() is true only once eight hours have passed since the stored check time, so an
        // earlier call stops here.
        if (isEmpty() == false) {
            Logger.logError("不能频繁检查更新!");
            return;
        }
        // Goes on only when installedListData.isEmpty() returns true. The log text ties false to
        // an installed list that is not yet initialized.
        if (installedListData.isEmpty() == false) {
            // 已安装列表数据未初始化完成,不检查应用的更新
            Logger.logError("已安装列表数据未初始化完成,不检查应用的更新!");
            return;
        }
        List localInstallAppEntities = installedListData.snapshotInstalledApps();
        if (localInstallAppEntities == null || localInstallAppEntities.size() == 0) {
            // 已安装列表无数据,不检查应用的更新
            Logger.logError("已安装列表无数据,不检查应用的更新!");
            return;
        }

        // The flag is set and a debug line is logged. Nothing else happens in this method.
        if (checking) {
            Logger.logError("正在检查app更新，返回");
        } else {
            checking = true;
            Logger.logDebug("检查应用更新中..");
        }
    }

    public void destroy() {
        // Unregisters so no more events reach this instance. The subscription is cancelled only if
        // one was set.
        EventBusUtil.unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void onInstalledApp(InstallAppInfo app) {

    }

    public boolean hasSelfUpgrade() {
        // True after loadFromDb or remove() stored an own-package entry. reset() does not change
        // it.
        return null != selfUpgradeApp;
    }

    public UpgradeAppEntity getSelfUpgrade() {
        return selfUpgradeApp;
    }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onAppCheckUpdateEvent(InstallAppEvent event) {
        Logger.logDebug("收到AppCheckUpdateEvent事件");
        // An event with an installed app goes to onInstalledApp. Without it, the event starts a
        // local check.
        if (event.installApp != null) {
            onInstalledApp(event.installApp);
        } else {
            close();
        }
    }

    /**
     * Priority 66 orders this handler among other AppMatch subscribers. Only the upgrade set is
     * searched, not the updatable one.
     */
    @Subscribe(threadMode = ThreadMode.PostThread, priority = 66)
    public void onDownloadProcessEvent(AppMatch appMatch) {
        Logger.logDebug("UpdateAppSupport收到DownloadProcessEvent事件.");
        DownloadAppInfo downloadAppInfo = appMatch.getApp();
        if (downloadAppInfo == null) {
            Logger.logError("事件中的downloadAppInfo为空");
            return;
        }
        // 在upgradeMap更新DownloadAppInfo信息。
        // 注意: 只操作可更新列表
        for (String downPackgeName : upgradeMap.keySet()) {
            UpgradeAppEntity upgradeAppInfo = upgradeMap.get(downPackgeName);
            // Matches on package name and on new version, so a finished download of another
            // version leaves the entry unchanged.
            if (upgradeAppInfo.getPackageName().equals(downloadAppInfo.getPackageName()) && upgradeAppInfo.getVersionCodeNew().equals(downloadAppInfo.getVersionCode())) {
                if (downloadAppInfo.isStateCompleted()) {
                    // 下载完成, 更新可"更新"列表信息
                    Logger.logDebug("App下载完成,更新App的可更新列表信息");
                    upgradeAppInfo.setSortKey(downloadAppInfo.getDisplayName());
                    upgradeAppInfo.setChecked(downloadAppInfo.isInstalled());
                    Logger.logDebug("同步UpdateAppInfo数据库信息");
                } else if (downloadAppInfo.isStateDeleting()) {
                    Logger.logDebug("App被删除。更新App的可更新列表信息.App=" + downloadAppInfo.getPackageName());
                    Logger.logDebug("更新UpdateAppInfo数据库信息，状态置为Init");
                }
                // Saves in every matched state, deleting included. A failure is logged and the
                // loop goes on to the next key.
                try {
                    // 更新DB可更新APP的信息
                    UpdateAppInfoCache.saveUpdateInfo(upgradeAppInfo);
                } catch (Exception e) {
                    Logger.logError("DB更新失败.exception=" + e);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.PostThread, priority = 77)
    public void onPackageChangeEvent(PackageChangeEvent event) {
        if (event.installApp == null) {
            Logger.logError("事件的installappinfo为空");
            return;
        }
        // action: 1 为卸载, 0 为安装
        if (event.action == 1) {
            Logger.logDebug("收到PackageChangeEvent卸载事件");
            UpgradeAppEntity upgradeAppEntity = findByName(event.installApp.getPackageName());
            if (upgradeAppEntity != null) {
                Logger.logDebug("移除需要更新的app:" + upgradeAppEntity);
            }
        } else if (event.action == 0) {
            Logger.logDebug("收到PackageChangeEvent安装事件");
            UpgradeAppEntity upgradeAppEntity = findByName(event.installApp.getPackageName());
            if (upgradeAppEntity != null) {
                Logger.logDebug("移除已经更新完成的app:" + upgradeAppEntity);
                removeFromUpgradeList(upgradeAppEntity);
            }
        }
    }


}
