package com.evredex.swmarket.greendao;

/**
 * Name under which the converters build a favourites/history row; stored as DownloadAppInfo.
 */
public class DownloadAppInfoEntity extends DownloadAppInfo {

    public DownloadAppInfoEntity(Long id, int appId, Integer versionCode, Long appSize, int state, String name, String packageName, String url, String apkUrl, boolean autoDownload) {
        super(id, appId, versionCode, appSize, state, name, packageName, url, apkUrl, autoDownload);
    }

}
