package com.evredex.swmarket.greendao;

/**
 * Entity mapped to table "APP_INFO_ENTITY" (persisted download task). The key is the app id of
 * the download model, so a row can be found again from the model alone.
 */
public class AppInfoEntity {

    private int id;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String name;
    private String logo;
    private String iconUrl;
    private String downloadUrl;
    private long appSize;
    private String savePath;
    private String fileName;
    private String displayName;
    private int downloadState;
    private long downloadedBytes;
    private boolean autoResume;
    private long createdTime;
    private boolean visible;
    private boolean autoClean;

    public AppInfoEntity(int id, String packageName, int versionCode, String versionName, String name, String logo, String iconUrl, String downloadUrl, long appSize, String savePath, String fileName, String displayName, int downloadState, long downloadedBytes, boolean autoResume, long createdTime, boolean visible, boolean autoClean) {
        this.id = id;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.name = name;
        this.logo = logo;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.appSize = appSize;
        this.savePath = savePath;
        this.fileName = fileName;
        this.displayName = displayName;
        this.downloadState = downloadState;
        this.downloadedBytes = downloadedBytes;
        this.autoResume = autoResume;
        this.createdTime = createdTime;
        this.visible = visible;
        this.autoClean = autoClean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAutoClean() {
        return autoClean;
    }

    public void setAutoClean(boolean autoClean) {
        this.autoClean = autoClean;
    }

    // KEEP METHODS - put your custom methods here
    public AppInfoEntity(com.evredex.swappmarket.model.appinfo.DownloadAppInfo model) {
        this.id = model.id;
        this.packageName = model.packageName;
        this.versionCode = model.versionCode;
        this.versionName = model.versionName;
        this.name = model.name;
        this.logo = model.logo;
        this.iconUrl = model.iconUrl;
        this.downloadUrl = model.downloadUrl;
        this.appSize = model.appSize;
        this.savePath = model.savePath;
        this.fileName = model.fileName;
        this.displayName = model.displayName;
        this.downloadState = model.downloadState;
        this.downloadedBytes = model.downloadedBytes;
        this.autoResume = model.autoResume;
        this.createdTime = model.getCreatedTime();
        this.visible = model.isVisible();
        this.autoClean = model.isAutoClean();
    }

    /**
     * Fields are written directly, so no state-change event is posted while loading.
     */
    public com.evredex.swappmarket.model.appinfo.DownloadAppInfo toModel() {
        com.evredex.swappmarket.model.appinfo.DownloadAppInfo model =
                new com.evredex.swappmarket.model.appinfo.DownloadAppInfo(packageName, versionCode);
        model.id = id;
        model.versionName = versionName;
        model.name = name;
        model.logo = logo;
        model.iconUrl = iconUrl;
        model.downloadUrl = downloadUrl;
        model.appSize = appSize;
        model.savePath = savePath;
        model.fileName = fileName;
        model.displayName = displayName;
        model.downloadState = downloadState;
        model.downloadedBytes = downloadedBytes;
        model.autoResume = autoResume;
        model.setCreatedTime(createdTime);
        model.setVisible(visible);
        model.setAutoClean(autoClean);
        return model;
    }
    // KEEP METHODS END

}
