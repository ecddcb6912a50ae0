package com.evredex.swmarket.greendao;

// KEEP INCLUDES - put your custom includes here
import com.evredex.swappmarket.BuildConfig;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
// KEEP INCLUDES END

/**
 * Entity mapped to table "UPGRADE_APP_ENTITY" (updatable and ignored apps, and the self-update).
 */
public class UpgradeAppEntity {

    private Long id;
    private String packageName;
    private Integer versionCodeNew;
    private int appId;
    private long size;
    private String label;
    private String logoPath;
    private String apkPath;
    private String md5;
    private String versionName;
    private String updateDescription;
    private String sortKey;
    private boolean autoUpdate;
    private boolean checked;

    public UpgradeAppEntity() {
    }

    public UpgradeAppEntity(Long id, String packageName, Integer versionCodeNew, int appId, long size, String label, String logoPath, String apkPath, String md5, String versionName, String updateDescription, String sortKey, boolean autoUpdate, boolean checked) {
        this.id = id;
        this.packageName = packageName;
        this.versionCodeNew = versionCodeNew;
        this.appId = appId;
        this.size = size;
        this.label = label;
        this.logoPath = logoPath;
        this.apkPath = apkPath;
        this.md5 = md5;
        this.versionName = versionName;
        this.updateDescription = updateDescription;
        this.sortKey = sortKey;
        this.autoUpdate = autoUpdate;
        this.checked = checked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getVersionCodeNew() {
        return versionCodeNew;
    }

    public void setVersionCodeNew(Integer versionCodeNew) {
        this.versionCodeNew = versionCodeNew;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // KEEP METHODS - put your custom methods here
    public UpgradeAppEntity(AppInfo.UpgradeAppCheckRes.App app) {
        this.appId = app.getAppId();
        this.label = app.getLabel();
        this.packageName = app.getPackageName();
        this.versionCodeNew = app.getVersionCodeNew();
        this.size = app.getSize();
        this.logoPath = app.getLogoPath();
        this.apkPath = app.getApkPath();
        this.md5 = app.getMd5();
        this.versionName = app.getVersionName();
        this.updateDescription = app.getUpdateDescription();
    }

    /**
     * True for this market's own entry, which UpdateAppSupport keeps apart as the self-update.
     */
    public boolean isPackageNameEmpty() {
        return BuildConfig.APPLICATION_ID.equals(packageName);
    }

    /**
     * Download task key (package name + new version code), as used by the download manager.
     */
    public String getDisplayText() {
        return DownloadUtils.formatTaskKey(packageName, versionCodeNew == null ? 0 : versionCodeNew);
    }

    public String getTitle() {
        return label;
    }

    /**
     * Same field mapping as the model's UpgradeAppCheckRes.App constructor.
     */
    public com.evredex.swappmarket.model.appinfo.DownloadAppInfo toModel() {
        com.evredex.swappmarket.model.appinfo.DownloadAppInfo model =
                new com.evredex.swappmarket.model.appinfo.DownloadAppInfo(packageName, versionCodeNew == null ? 0 : versionCodeNew);
        model.id = appId;
        model.name = label;
        model.appSize = size;
        model.logo = logoPath;
        model.downloadUrl = apkPath;
        model.iconUrl = md5;
        model.versionName = versionName;
        model.fileName = getDisplayText();
        return model;
    }
    // KEEP METHODS END

}
