package com.evredex.swmarket.greendao;

/**
 * Name under which the detail page builds a favourites row; stored as DownloadAppInfo.
 */
public class AppEntity extends DownloadAppInfo {

    public AppEntity(Long id, int appId, Integer versionCode, Long appSize, int state, String name, String packageName, String url, String apkUrl, boolean autoDownload) {
        super(id, appId, versionCode, appSize, state, name, packageName, url, apkUrl, autoDownload);
    }

}
