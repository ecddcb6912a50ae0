/*
 * Persists the progress of each download thread as DownloadTaskEntity rows holding start, end, url
 * and key, grouped by the download's key. A save copies the row id back onto the thread info, and
 * the id-based delete depends on that id. Reads and bulk deletes select rows by key. Every method
 * is synchronized on the class.
 */
package com.evredex.swappmarket.database;

import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.DownloadThreadInfo;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swmarket.greendao.DownloadTaskEntity;
import com.evredex.swmarket.greendao.GreenThreadInfoDao;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ThreadInfoCache {
    /**
     * After insertOrReplace, the entity's id is written back onto threadInfo; deleteThreadInfo
     * later refuses a thread info whose id is still 0.
     */
    public static synchronized void saveThreadInfo(DownloadThreadInfo threadInfo) {
        if (threadInfo == null) {
            Logger.logError("threadInfo 为空，不能更新数据库");
            return;
        }
        if (TextUtils.isEmpty(threadInfo.getUrl()) || TextUtils.isEmpty(threadInfo.getKey())) {
            Logger.logError("threadInfo 参数不合法，不能更新数据库" + threadInfo);
            return;
        }

        GreenThreadInfoDao threadDao = AppRuntime.getThreadDao();
        DownloadTaskEntity threadInfoEntity = new DownloadTaskEntity(threadInfo.getId(), threadInfo.start, threadInfo.end, threadInfo.url, threadInfo.key);
        if (threadDao != null) {
            threadDao.insertOrReplace(threadInfoEntity);
            threadInfo.setId(threadInfoEntity.getId());
        } else {
            Logger.logError("GreenDownloadAppInfoDao 为空，不能插入数据库");
        }
    }

    /**
     * Returns a new list of models converted from every row with the given key, empty when none
     * match.
     */
    public synchronized static ArrayList<DownloadThreadInfo> getThreadInfos(String key) {
        GreenThreadInfoDao downloadDao = AppRuntime.getThreadDao();
        QueryBuilder<DownloadTaskEntity> queryBuilder = downloadDao.queryBuilder();
        queryBuilder.where(GreenThreadInfoDao.Properties.Key.eq(key));
        ArrayList<DownloadThreadInfo> result = new ArrayList<>();
        List<DownloadTaskEntity> threadInfoEntities = queryBuilder.list();
        for (DownloadTaskEntity threadInfoEntity : threadInfoEntities) {
            result.add(threadInfoEntity.toModel());
        }
        return result;
    }

    /**
     * Deletes matching rows one at a time. On the first DaoException it returns false, leaving the
     * rows already deleted gone and the rest in place. When nothing matches it returns true.
     */
    public synchronized static boolean deleteThreadInfosByKey(String key) {
        GreenThreadInfoDao threadInfoDao = AppRuntime.getThreadDao();
        QueryBuilder<DownloadTaskEntity> queryBuilder = threadInfoDao.queryBuilder();
        queryBuilder.where(GreenThreadInfoDao.Properties.Key.eq(key));
        List<DownloadTaskEntity> threadInfoEntities = queryBuilder.list();
        for (DownloadTaskEntity threadInfoEntity : threadInfoEntities) {
            try {
                threadInfoDao.delete(threadInfoEntity);
            } catch (DaoException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * An id of 0 is refused as a row that was never saved. The delete is by primary key, and a
     * DaoException is printed while the result is still true.
     */
    public synchronized static boolean deleteThreadInfo(DownloadThreadInfo threadInfo) {
        if (threadInfo == null) {
            Logger.logError("threadInfo 为空，不能删除该threadInfo");
            return false;
        }
        if (threadInfo.getId() == 0) {
            Logger.logError("threadInfo.getId() 为 0，不能删除该threadInfo");
            return false;
        }
        GreenThreadInfoDao threadInfoDao = AppRuntime.getThreadDao();
        try {
            threadInfoDao.deleteByKey(threadInfo.getId());
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return true;
    }
}
