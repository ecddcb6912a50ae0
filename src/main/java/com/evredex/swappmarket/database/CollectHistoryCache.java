/*
 * Keeps an in-memory mirror of the collect-history table. It holds a collected list, a downloaded
 * list and a map from package name to row, and uses each row's appId as a tag: TYPE_COLLECTED,
 * TYPE_DOWNLOADED or TYPE_BOTH. Every public method except queryByType, removeCollect and
 * removeDownload first calls loadFromDb through the shared loaded flag, so the lists are filled
 * before they are read or changed. Add and remove methods change the lists and then write the
 * matching row back through saveToDb or deleteInfo. All state is static and shared by every
 * caller, with no synchronization.
 */
package com.evredex.swappmarket.database;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.utils.AppConverter;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swmarket.greendao.DownloadAppInfo;
import com.evredex.swmarket.greendao.GreenCollectHistoryInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏数据缓存，方便查询
 */
public class CollectHistoryCache {
    public static final int TYPE_COLLECTED = 1;
    public static final int TYPE_DOWNLOADED = 2;
    public static final int TYPE_BOTH = 3;
    /**
     * Set at the start of loadFromDb, so the table is read at most once, even when that first read
     * throws.
     */
    private static boolean loaded;
    /**
     * The same row object can sit in both lists. Which list holds a row, and not only its appId,
     * decides how the remove methods treat it.
     */
    private static ArrayList<DownloadAppInfo> collectedList = new ArrayList<>();
    private static ArrayList<DownloadAppInfo> downloadedList = new ArrayList<>();
    /**
     * Holds one row per package. The add methods look here first, so a second add for a known
     * package reuses the stored row instead of the argument.
     */
    private static HashMap<String, DownloadAppInfo> infoByPackage = new HashMap<>();

    /**
     * Writes by key with insertOrReplace, so saving the same row again overwrites it. A null row
     * or a missing DAO is logged and nothing is written.
     */
    private static void saveToDb(DownloadAppInfo info) {
        if (info == null) {
            Logger.logError("UpdateApp-Info 为空，不能更新数据库");
            return;
        }
        GreenCollectHistoryInfoDao collectDao = AppRuntime.getCollectHistoryDao();
        if (collectDao != null) {
            collectDao.insertOrReplace(info);
        } else {
            Logger.logError("GreenUpdateAppInfoDao 为空，不能插入数据库");
        }
    }

    /**
     * A known package reuses the cached entry, tagged TYPE_BOTH if it is already downloaded. The
     * row written is the cached entry for the package. A null info does nothing
     * after loading.
     */
    public static void addCollectInfo(DownloadAppInfo info) {
        if (!loaded) {
            loadFromDb();
        }
        if (info != null) {
            if (infoByPackage.containsKey(info.getPackageName())) {
                DownloadAppInfo existing = infoByPackage.get(info.getPackageName());
                if (downloadedList.contains(existing)) {
                    collectedList.add(existing.withAppId(TYPE_BOTH));
                } else if (!collectedList.contains(existing)) {
                    collectedList.add(existing);
                }
            } else {
                collectedList.add(info);
                infoByPackage.put(info.getPackageName(), info);
            }
            saveToDb(infoByPackage.get(info.getPackageName()));
        }
    }

    /**
     * Mirrors addCollectInfo for downloads, except that the model is first converted to an entity
     * and a null conversion means nothing is cached or saved. A package already in the collected
     * list is tagged TYPE_BOTH. A new package is added to the downloaded list and to the map under
     * its package name.
     */
    public static void addDownloadInfo(com.evredex.swappmarket.model.appinfo.DownloadAppInfo downloadAppInfo) {
        if (!loaded) {
            loadFromDb();
        }
        DownloadAppInfo appInfo = AppConverter.toEntity(downloadAppInfo);
        if (appInfo != null) {
            if (infoByPackage.containsKey(downloadAppInfo.getPackageName())) {
                DownloadAppInfo existing = infoByPackage.get(downloadAppInfo.getPackageName());
                if (collectedList.contains(existing)) {
                    downloadedList.add(existing.withAppId(TYPE_BOTH));
                } else if (!downloadedList.contains(existing)) {
                    downloadedList.add(existing);
                }
            } else {
                downloadedList.add(appInfo);
                infoByPackage.put(downloadAppInfo.getPackageName(), appInfo);
            }
            saveToDb(infoByPackage.get(downloadAppInfo.getPackageName()));
        }
    }

    public static List<DownloadAppInfo> getCollectedList() {
        if (!loaded) {
            loadFromDb();
        }
        return collectedList;
    }

    public static List<DownloadAppInfo> getDownloadedList() {
        if (!loaded) {
            loadFromDb();
        }
        return downloadedList;
    }

    public static boolean hasInfoOfType(int type) {
        if (!loaded) {
            loadFromDb();
        }
        boolean contains = false;
        for (DownloadAppInfo info : collectedList) {
            if (info.getVersionCode() == type) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Reads every row newest id first, so both lists start in descending id order, and sorts each
     * row into the lists by its appId tag. A row with any other appId stays out of both lists but
     * still enters the map. Because a later put replaces an earlier one, the oldest row for a
     * package wins the map: with ids 9 and 4 for one package, row 4 is stored.
     */
    private static void loadFromDb() {
        loaded = true;
        QueryBuilder<DownloadAppInfo> downloadBuilder = AppRuntime.getCollectHistoryDao().queryBuilder();
        downloadBuilder.orderDesc(GreenCollectHistoryInfoDao.Properties.id);
        List<DownloadAppInfo> list = downloadBuilder.list();
        if (CollectionUtil.isNotEmpty(list)) {
            for (DownloadAppInfo info : list) {
                switch (info.getAppId()) {
                    case TYPE_COLLECTED:
                        collectedList.add(info);
                        break;
                    case TYPE_DOWNLOADED:
                        downloadedList.add(info);
                        break;
                    case TYPE_BOTH:
                        collectedList.add(info);
                        if (info.getAppId() != TYPE_COLLECTED) {
                            downloadedList.add(info);
                        }
                        break;
                }
                infoByPackage.put(info.getPackageName(), info);
            }
        }
    }

    /**
     * Reads straight from the table by appId, bypassing the cache and the loaded flag. A row
     * tagged TYPE_BOTH is therefore returned only for type 3, not for 1 or 2.
     */
    public static List<DownloadAppInfo> queryByType(int type) {
        QueryBuilder<DownloadAppInfo> downloadBuilder = AppRuntime.getCollectHistoryDao().queryBuilder();
        downloadBuilder.where(GreenCollectHistoryInfoDao.Properties.appId.eq(type));
        return downloadBuilder.list();
    }


    /**
     * Removes the row from the table only and leaves the lists and the map to the caller. Returns
     * false only for a null argument; a missing DAO is logged but the result is still true.
     */
    public static boolean deleteInfo(DownloadAppInfo downloadAppInfo) {
        if (!loaded) {
            loadFromDb();
        }
        if (downloadAppInfo == null) {
            Logger.logError("downloadAppInfo 为空，不能更新数据库");
            return false;
        }
        GreenCollectHistoryInfoDao dao = AppRuntime.getCollectHistoryDao();
        if (dao != null) {
            dao.delete(downloadAppInfo);
        } else {
            Logger.logError("GreenUpdateAppInfoDao 为空，不能删除数据库");
        }
        return true;
    }

    /**
     * Swaps the argument for the stored row of the same package, so the list lookups use the
     * cached instance. A row that is also downloaded stays in the table, re-tagged
     * TYPE_DOWNLOADED. Otherwise the row is deleted only if it was in the collected list, and the
     * result is false when it was not. The map entry is kept in both branches, and no load from
     * the database happens here.
     */
    public static boolean removeCollect(DownloadAppInfo info) {
        if (infoByPackage.containsKey(info.getPackageName())) {
            info = infoByPackage.get(info.getPackageName());
        }
        if (downloadedList.contains(info)) {
            saveToDb(info.withAppId(TYPE_DOWNLOADED));
            return collectedList.remove(info);
        } else {
            return collectedList.remove(info) ? deleteInfo(info) : false;
        }
    }

    /**
     * Mirrors removeCollect with the roles swapped. A row that is still collected is re-saved as
     * TYPE_COLLECTED; otherwise it leaves the downloaded list and, if it was there, the table.
     */
    public static boolean removeDownload(DownloadAppInfo info) {
        if (infoByPackage.containsKey(info.getPackageName())) {
            info = infoByPackage.get(info.getPackageName());
        }
        if (collectedList.contains(info)) {
            saveToDb(info.withAppId(TYPE_COLLECTED));
            return downloadedList.remove(info);
        } else {
            return downloadedList.remove(info) ? deleteInfo(info) : false;
        }
    }

    /**
     * Loads first, then empties the three caches and deletes every row in the table.
     */
    public static void clearAll() {
        if (!loaded) {
            loadFromDb();
        }
        collectedList.clear();
        downloadedList.clear();
        infoByPackage.clear();
        AppRuntime.getCollectHistoryDao().deleteAll();
    }

    /**
     * Acts on each row's appId tag. A TYPE_DOWNLOADED row is deleted and dropped from the map,
     * while a TYPE_BOTH row is re-saved as TYPE_COLLECTED and keeps its map entry. Every listed
     * row then leaves downloadedList, and rows whose delete reported failure are appended back.
     * For example, with [A tagged 2, B tagged 3], A's row is deleted, B's row is written with tag
     * 1 and stays in collectedList, and both leave downloadedList.
     */
    public static void removeDownloaded(List<DownloadAppInfo> removeList) {
        if (!loaded) {
            loadFromDb();
        }
        ArrayList<DownloadAppInfo> fails = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(removeList)) {
            for (DownloadAppInfo info : removeList) {
                if (info.getAppId() == TYPE_DOWNLOADED) {
                    if (deleteInfo(info)) {
                        infoByPackage.remove(info.getPackageName());
                    } else {
                        fails.add(info);
                    }
                } else if (info.getAppId() == TYPE_BOTH) {
                    saveToDb(info.withAppId(TYPE_COLLECTED));
                }
            }
            downloadedList.removeAll(removeList);
            if (CollectionUtil.isNotEmpty(fails)) {
                downloadedList.addAll(fails);
            }
        }
    }

    /**
     * Mirrors removeDownloaded on the collected side. TYPE_COLLECTED rows are deleted and dropped
     * from the map, and TYPE_BOTH rows are re-saved as TYPE_DOWNLOADED. Every listed row leaves
     * collectedList, and failed deletes are appended back.
     */
    public static void removeCollected(List<DownloadAppInfo> removeList) {
        if (!loaded) {
            loadFromDb();
        }
        ArrayList<DownloadAppInfo> removeFails = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(removeList)) {
            for (DownloadAppInfo info : removeList) {
                if (info.getAppId() == TYPE_COLLECTED) {
                    if (deleteInfo(info)) {
                        infoByPackage.remove(info.getPackageName());
                    } else {
                        removeFails.add(info);
                    }
                } else if (info.getAppId() == TYPE_BOTH) {
                    saveToDb(info.withAppId(TYPE_DOWNLOADED));
                }
            }
            collectedList.removeAll(removeList);
            if (CollectionUtil.isNotEmpty(removeFails)) {
                collectedList.addAll(removeFails);
            }
        }
    }

}
