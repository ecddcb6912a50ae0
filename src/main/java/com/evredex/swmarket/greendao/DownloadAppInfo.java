package com.evredex.swmarket.greendao;

/**
 * Entity mapped to table "DOWNLOAD_APP_INFO" (favourites and download history). The key is the
 * app id, so each app has one row; appId holds the row type (collected/downloaded/both).
 */
public class DownloadAppInfo {

    private Long id;
    private int appId;
    private Integer versionCode;
    private Long appSize;
    private int state;
    private String name;
    private String packageName;
    private String url;
    private String apkUrl;
    private boolean autoDownload;

    public DownloadAppInfo(Long id, int appId, Integer versionCode, Long appSize, int state, String name, String packageName, String url, String apkUrl, boolean autoDownload) {
        this.id = id;
        this.appId = appId;
        this.versionCode = versionCode;
        this.appSize = appSize;
        this.state = state;
        this.name = name;
        this.packageName = packageName;
        this.url = url;
        this.apkUrl = apkUrl;
        this.autoDownload = autoDownload;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public Long getAppSize() {
        return appSize;
    }

    public void setAppSize(Long appSize) {
        this.appSize = appSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    // KEEP METHODS - put your custom methods here
    /**
     * Changes the row type in place and returns this entity.
     */
    public DownloadAppInfo withAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public String getLabel() {
        return name;
    }

    public String getLogoUrl() {
        return url;
    }

    public long getApkSize() {
        return appSize == null ? 0 : appSize;
    }
    // KEEP METHODS END

}
