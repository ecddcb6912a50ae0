package com.evredex.swmarket.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO instance per entity for a session.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadAppInfoDaoConfig;
    private final DaoConfig threadInfoDaoConfig;
    private final DaoConfig updateAppInfoDaoConfig;
    private final DaoConfig searchHistoryInfoDaoConfig;
    private final DaoConfig collectHistoryInfoDaoConfig;

    private final GreenDownloadAppInfoDao downloadAppInfoDao;
    private final GreenThreadInfoDao threadInfoDao;
    private final GreenUpdateAppInfoDao updateAppInfoDao;
    private final GreenSearchHistoryInfoDao searchHistoryInfoDao;
    private final GreenCollectHistoryInfoDao collectHistoryInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        downloadAppInfoDaoConfig = daoConfigMap.get(GreenDownloadAppInfoDao.class).clone();
        downloadAppInfoDaoConfig.initIdentityScope(type);

        threadInfoDaoConfig = daoConfigMap.get(GreenThreadInfoDao.class).clone();
        threadInfoDaoConfig.initIdentityScope(type);

        updateAppInfoDaoConfig = daoConfigMap.get(GreenUpdateAppInfoDao.class).clone();
        updateAppInfoDaoConfig.initIdentityScope(type);

        searchHistoryInfoDaoConfig = daoConfigMap.get(GreenSearchHistoryInfoDao.class).clone();
        searchHistoryInfoDaoConfig.initIdentityScope(type);

        collectHistoryInfoDaoConfig = daoConfigMap.get(GreenCollectHistoryInfoDao.class).clone();
        collectHistoryInfoDaoConfig.initIdentityScope(type);

        downloadAppInfoDao = new GreenDownloadAppInfoDao(downloadAppInfoDaoConfig, this);
        threadInfoDao = new GreenThreadInfoDao(threadInfoDaoConfig, this);
        updateAppInfoDao = new GreenUpdateAppInfoDao(updateAppInfoDaoConfig, this);
        searchHistoryInfoDao = new GreenSearchHistoryInfoDao(searchHistoryInfoDaoConfig, this);
        collectHistoryInfoDao = new GreenCollectHistoryInfoDao(collectHistoryInfoDaoConfig, this);

        registerDao(AppInfoEntity.class, downloadAppInfoDao);
        registerDao(DownloadTaskEntity.class, threadInfoDao);
        registerDao(UpgradeAppEntity.class, updateAppInfoDao);
        registerDao(KeywordEntity.class, searchHistoryInfoDao);
        registerDao(DownloadAppInfo.class, collectHistoryInfoDao);
    }

    public GreenDownloadAppInfoDao getDownloadAppInfoDao() {
        return downloadAppInfoDao;
    }

    public GreenThreadInfoDao getThreadInfoDao() {
        return threadInfoDao;
    }

    public GreenUpdateAppInfoDao getUpdateAppInfoDao() {
        return updateAppInfoDao;
    }

    public GreenSearchHistoryInfoDao getSearchHistoryInfoDao() {
        return searchHistoryInfoDao;
    }

    public GreenCollectHistoryInfoDao getCollectHistoryInfoDao() {
        return collectHistoryInfoDao;
    }

}
