/*
 * Persists download records by wrapping each model in an AppInfoEntity for writing and turning
 * stored entities back into models with toModel for reading. Saving and deleting require a
 * non-empty package name and a non-zero appId, and both are synchronized on the class; the three
 * readers are not. The readers return either every row or only the rows whose download state
 * DownloadStates reports as runnable or finished.
 */
package com.evredex.swappmarket.database;

import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.DownloadStates;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swmarket.greendao.AppInfoEntity;
import com.evredex.swmarket.greendao.GreenDownloadAppInfoDao;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DownloadAppInfoCache {
    /**
     * Writes with insertOrReplace, then copies the entity's id back onto the caller's model so the
     * model carries the row id the DAO assigned or kept.
     */
    public static synchronized void saveDownloadInfo(DownloadAppInfo downloadAppInfo) {
        if (downloadAppInfo == null) {
            Logger.logError("downloadAppInfo 为空，不能更新数据库");
            return;
        }
        if (TextUtils.isEmpty(downloadAppInfo.getPackageName()) || downloadAppInfo.getAppId() == 0) {
            Logger.logError("downloadAppInfo 参数不合法，不能更新数据库");
            return;
        }

        GreenDownloadAppInfoDao downloadDao = AppRuntime.getDownloadDao();
        AppInfoEntity appInfoEntity = new AppInfoEntity(downloadAppInfo);
        if (downloadDao != null) {
            downloadDao.insertOrReplace(appInfoEntity);
            downloadAppInfo.setId(appInfoEntity.getId());
        } else {
            Logger.logError("GreenDownloadAppInfoDao 为空，不能插入数据库");
        }
    }

    public static List<DownloadAppInfo> getAllDownloadInfos() {
        GreenDownloadAppInfoDao downloadDao = AppRuntime.getDownloadDao();
        QueryBuilder<AppInfoEntity> infoQueryBuilder = downloadDao.queryBuilder();
        List<AppInfoEntity> allInfos = infoQueryBuilder.list();
        List<DownloadAppInfo> infos = new ArrayList<>();
        for (AppInfoEntity info : allInfos) {
            DownloadAppInfo downloadAppInfo = info.toModel();
            infos.add(downloadAppInfo);
        }
        return infos;
    }

    /**
     * Loads the whole table and filters in memory. Each kept row is converted a second time, so
     * the list holds a different model object from the one that was tested.
     */
    public static List<DownloadAppInfo> getRunnableDownloadInfos() {
        GreenDownloadAppInfoDao downloadDao = AppRuntime.getDownloadDao();
        List<AppInfoEntity> allInfos = downloadDao.loadAll();

        List<DownloadAppInfo> infos = new ArrayList<>();
        for (AppInfoEntity info : allInfos) {
            DownloadAppInfo downloadAppInfo = info.toModel();
            if (DownloadStates.isRunnable(downloadAppInfo.getDownloadState())) {
                infos.add(info.toModel());
            }
        }

        return infos;
    }

    public static List<DownloadAppInfo> getFinishedDownloadInfos() {
        GreenDownloadAppInfoDao downloadDao = AppRuntime.getDownloadDao();
        List<AppInfoEntity> allInfos = downloadDao.loadAll();

        List<DownloadAppInfo> infos = new ArrayList<>();
        for (AppInfoEntity info : allInfos) {
            DownloadAppInfo downloadAppInfo = info.toModel();
            if (DownloadStates.isFinished(downloadAppInfo.getDownloadState())) {
                infos.add(info.toModel());
            }
        }

        return infos;
    }

    /**
     * The delete goes through a fresh AppInfoEntity built from the model, so it uses whatever key
     * that entity carries. A DaoException from the delete is printed and swallowed, and the method
     * still returns true; false comes only from the argument checks.
     */
    public synchronized static boolean deleteDownloadInfo(DownloadAppInfo downloadAppInfo) {
        if (downloadAppInfo == null) {
            Logger.logError("downloadAppInfo 为空，不能更新数据库");
            return false;
        }
        if (TextUtils.isEmpty(downloadAppInfo.getPackageName()) || downloadAppInfo.getAppId() == 0) {
            Logger.logError("downloadAppInfo 参数不合法，不能更新数据库");
            return false;
        }

        GreenDownloadAppInfoDao downloadDao = AppRuntime.getDownloadDao();
        AppInfoEntity appInfoEntity = new AppInfoEntity(downloadAppInfo);
        try {
            downloadDao.delete(appInfoEntity);
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return true;
    }
}
