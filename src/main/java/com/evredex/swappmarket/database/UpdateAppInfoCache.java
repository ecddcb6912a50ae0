/*
 * Stores pending app upgrades as UpgradeAppEntity rows. Save, insert and delete first require a
 * non-empty package name and a non-zero new version code, and modify requires only a non-null
 * entity. saveUpdateInfo overwrites any row with the same key, whereas insertUpdateInfo performs a
 * plain insert. Reads return rows highest id first.
 */
package com.evredex.swappmarket.database;

import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swmarket.greendao.GreenUpdateAppInfoDao;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UpdateAppInfoCache {

    /**
     * Uses insertOrReplace, so an entity whose key already exists overwrites that row instead of
     * failing.
     */
    public static void saveUpdateInfo(UpgradeAppEntity upgradeAppEntity) {
        if (upgradeAppEntity == null) {
            Logger.logError("UpdateAppInfo 为空，不能更新数据库");
            return;
        }
        if (TextUtils.isEmpty(upgradeAppEntity.getPackageName()) || upgradeAppEntity.getVersionCodeNew() == 0) {
            Logger.logError("UpdateAppInfo 参数不合法，不能更新数据库");
            return;
        }
        GreenUpdateAppInfoDao downloadDao = AppRuntime.getUpdateDao();
        downloadDao.insertOrReplace(upgradeAppEntity);
    }

    public static void clearUpdateInfos() {
        AppRuntime.getUpdateDao().deleteAll();
    }

    /**
     * Uses a plain insert, so an entity whose primary key is already in the table is rejected by
     * the database and the exception is not caught here. Only a missing DAO is logged.
     */
    public static void insertUpdateInfo(UpgradeAppEntity upgradeAppEntity) {
        if (upgradeAppEntity == null) {
            Logger.logError("UpdateAppInfo 为空，不能更新数据库");
            return;
        }
        if (TextUtils.isEmpty(upgradeAppEntity.getPackageName()) || upgradeAppEntity.getVersionCodeNew() == 0) {
            Logger.logError("UpdateAppInfo 参数不合法，不能更新数据库");
            return;
        }
        GreenUpdateAppInfoDao updateAppInfoDao = AppRuntime.getUpdateDao();
        if (updateAppInfoDao != null) {
            updateAppInfoDao.insert(upgradeAppEntity);
        } else {
            Logger.logError("GreenUpdateAppInfoDao 为空，不能插入数据库");
        }
    }

    /**
     * Highest id first.
     */
    public static List<UpgradeAppEntity> getUpdateInfos() {
        GreenUpdateAppInfoDao downloadDao = AppRuntime.getUpdateDao();
        QueryBuilder<UpgradeAppEntity> queryBuilder = downloadDao.queryBuilder();
        queryBuilder.orderDesc(GreenUpdateAppInfoDao.Properties.Id);
        return queryBuilder.list();
    }

    public static boolean deleteUpdateInfo(UpgradeAppEntity upgradeAppEntity) {
        if (upgradeAppEntity == null) {
            Logger.logError("UpdateAppInfo 为空，不能更新数据库");
            return false;
        }
        if (TextUtils.isEmpty(upgradeAppEntity.getPackageName()) || upgradeAppEntity.getVersionCodeNew() == 0) {
            Logger.logError("UpdateAppInfo 参数不合法，不能更新数据库");
            return false;
        }
        GreenUpdateAppInfoDao updateAppInfoDao = AppRuntime.getUpdateDao();
        updateAppInfoDao.delete(upgradeAppEntity);
        return true;
    }

    /**
     * Updates the row matching the entity's key without the package or version checks the other
     * writers apply. A null argument does nothing.
     */
    public static void modifyUpdateInfo(UpgradeAppEntity upgradeAppInfo) {
        if (upgradeAppInfo == null) {
            return;
        }
        GreenUpdateAppInfoDao updateAppInfoDao = AppRuntime.getUpdateDao();
        updateAppInfoDao.update(upgradeAppInfo);
    }

}
