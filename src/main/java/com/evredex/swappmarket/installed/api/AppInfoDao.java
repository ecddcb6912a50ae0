/*
 * Declares storage of download records: load all or only active ones, find by package name,
 * delete, clear.
 */
package com.evredex.swappmarket.installed.api;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

import java.util.List;

public interface AppInfoDao {
    List<DownloadAppInfo> loadAll();

    List<DownloadAppInfo> loadActive();

    DownloadAppInfo findByPackageName(String pkg);

    void delete(DownloadAppInfo app);

    void clearAll();
}
