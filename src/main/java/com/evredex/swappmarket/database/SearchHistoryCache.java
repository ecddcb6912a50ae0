/*
 * Stores search keywords as KeywordEntity rows with database-assigned ids, and reads back the most
 * recent ones by descending id.
 */
package com.evredex.swappmarket.database;

import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swmarket.greendao.GreenSearchHistoryInfoDao;
import com.evredex.swmarket.greendao.KeywordEntity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SearchHistoryCache {

    /**
     * Returns -1 for an empty keyword or any exception, 1 for a new keyword, and 2 for a keyword
     * already stored. In the last case the old row is deleted and a new one inserted with a null
     * id, so it gets a new id and moves to the top of getRecentSearches. If several rows hold the
     * keyword, unique() throws before anything is deleted, and the swallowed exception leaves -1.
     */
    public static int saveSearchKeyword(String keyword) {
        int refresh = -1;
        if (!TextUtils.isEmpty(keyword)) {
            GreenSearchHistoryInfoDao downloadDao = AppRuntime.getSearchHistoryDao();
            KeywordEntity entity = new KeywordEntity(null, keyword);
            try {
                if (downloadDao.queryBuilder().where(GreenSearchHistoryInfoDao.Properties.keyword.eq(keyword)).count() > 0) {
                    KeywordEntity loadedInfo = downloadDao.queryBuilder().where(GreenSearchHistoryInfoDao.Properties.keyword.eq(keyword)).unique();
                    if (loadedInfo != null) {
                        downloadDao.delete(loadedInfo);
                    }
                    downloadDao.insert(entity);
                    refresh = 2;
                } else {
                    downloadDao.insert(entity);
                    refresh = 1;
                }
            } catch (Exception e) {
            }
        }
        return refresh;
    }

    /**
     * Newest id first, capped at 20 rows.
     */
    public static List<KeywordEntity> getRecentSearches() {
        GreenSearchHistoryInfoDao searchHistoryDao = AppRuntime.getSearchHistoryDao();
        QueryBuilder<KeywordEntity> queryBuilder = searchHistoryDao.queryBuilder();
        queryBuilder.orderDesc(GreenSearchHistoryInfoDao.Properties.id);
        queryBuilder.limit(20);
        return queryBuilder.list();
    }

    public static void clearSearchHistory() {
        GreenSearchHistoryInfoDao searchHistoryDao = AppRuntime.getSearchHistoryDao();
        searchHistoryDao.deleteAll();
    }
}
