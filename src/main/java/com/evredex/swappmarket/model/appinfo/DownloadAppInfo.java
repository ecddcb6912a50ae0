/*
 * Download task model for one app version: it extends the base app info with a numeric download
 * state, byte and speed progress, several flags, a task key used as the file name, and a list of
 * per-thread download infos. Constructors copy fields from protocol messages or another base info
 * and derive the file name from package name and version code. State changes made through
 * setDownloadState post an app-match event, and the text getters turn state, progress and speed
 * into display strings.
 */
package com.evredex.swappmarket.model.appinfo;

import android.text.TextUtils;

import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.download.DownloadThreadInfo;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.utils.AppConverter;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadAppInfo extends AppBaseInfo {

    public static final String APK_EXTENSION = ".apk";
    private static final String TAG = "DownloadAppInfo";
    public String savePath;
    /**
     * Codes used by the isState checks and getDownloadStateText: 0 init, 1 waiting, 2 downloading,
     * 3 pause starting, 4 paused, 5 failed, 6 error, 7 complete, 8 install failed, 9 installed, 10
     * installing, 11 deleting, 12 unknown; volatile, so a write from one thread is visible to
     * readers on other threads.
     */
    public volatile int downloadState = 0;
    public boolean autoResume = true; // 默认开启gprs自动下载
    public boolean paused = false;
    public boolean failed = false;
    public String fileName;
    public String displayName;
    public long downloadedBytes;
    public double downloadSpeed;
    public int retryCount;

    public boolean installed;
    public boolean notifyEnabled;
    private long createdTime;
    private boolean visible = true;
    private boolean autoClean = true;
    /**
     * addListener and removeListener lock this instance, so code that iterates this public list
     * should hold the same lock.
     */
    public final List<DownloadThreadInfo> listeners = new ArrayList<>();

    public DownloadAppInfo() {

    }

    public DownloadAppInfo(String packageName, int versionCode) {
        super(packageName, versionCode);
    }

    /**
     * The md5 is stored in iconUrl, and fileName is derived from the package name and version code
     * handed to the base constructor.
     */
    public DownloadAppInfo(String packageName, int versionCode, int id, String label, String iconPath, String displayName, long fileSize, String downUrl, String md5) {
        super(packageName, versionCode);
        this.id = id;
        this.name = label;
        this.logo = iconPath;
        this.displayName = displayName;
        this.appSize = fileSize;
        this.downloadUrl = downUrl;
        this.iconUrl = md5;
        this.fileName = DownloadUtils.formatTaskKey(packageName, versionCode);
    }

    /**
     * Uses the upgrade response's new version code, so the derived fileName keys the upgraded
     * version; the key is computed after the setters so that it sees the copied values.
     */
    public DownloadAppInfo(AppInfo.UpgradeAppCheckRes.App detail) {
        this.setId(detail.getAppId());
        this.setName(detail.getLabel());
        this.setPackageName(detail.getPackageName());
        this.setVersionCode(detail.getVersionCodeNew());
        this.setAppSize(detail.getSize());
        this.setLogo(detail.getLogoPath());
        this.setDownloadUrl(detail.getApkPath());
        this.setIconUrl(detail.getMd5());
        this.fileName = DownloadUtils.formatTaskKey(packageName, versionCode);
    }

    /**
     * A null response leaves every field at its default, including a null fileName, which
     * getFileName derives later on demand.
     */
    public DownloadAppInfo(AppInfo.AppDetailRes detailRes) {
        if (detailRes != null) {
            AppInfo.AppDetail detail = detailRes.getApp();

            this.setId(detail.getId());
            this.setIconUrl(detail.getMd5());
            this.setPackageName(detail.getPackageName());
            this.setVersionCode(detail.getVersionCode());
            this.setDownloadUrl(detail.getApkUrl());
            this.setLogo(detail.getLogoUrl());
            this.setName(detail.getLabel());
            this.setAppSize(detail.getApkSize());
            this.fileName = DownloadUtils.formatTaskKey(packageName, versionCode);
        }
    }
    public DownloadAppInfo(AppInfo.AppContainer.AppItem detail) {

        this.setId(detail.getAppId());
        this.setPackageName(detail.getPackageName());
        this.setVersionCode(detail.getVersionCode());
        this.setLogo(detail.getLogoUrl());
        this.setAppSize(detail.getSize());
        this.setName(detail.getAppName());
        this.setDownloadUrl(detail.getDownUrl());
        this.setIconUrl(detail.getMd5());
        this.fileName = DownloadUtils.formatTaskKey(packageName, versionCode);
    }

    /**
     * Also copies all four click-position fields; a null source leaves every field at its default,
     * as with the response constructor.
     */
    public DownloadAppInfo(AppBaseInfo detail) {
        if (detail != null) {
            this.setId(detail.getId());
            this.setPackageName(detail.getPackageName());
            this.setVersionCode(detail.getVersionCode());
            this.setDownloadUrl(detail.getDownloadUrl());
            this.setLogo(detail.getLogo());
            this.setName(detail.getName());
            this.setAppSize(detail.getAppSize());
            this.setIconUrl(detail.getIconUrl());
            this.setClickPosCode(detail.getClickPosCode());
            this.setClickPosValue(detail.getClickPosValue());
            this.setClickPos1(detail.getClickPos1());
            this.setClickPos2(detail.getClickPos2());
            this.fileName = DownloadUtils.formatTaskKey(packageName, versionCode);
        }
    }

    /**
     * Removal through removeListener drops the first equal entry.
     */
    public synchronized void addListener(DownloadThreadInfo list) {
        this.listeners.add(list);
    }

    public synchronized void removeListener(DownloadThreadInfo list) {
        this.listeners.remove(list);
    }

    public static DownloadAppInfo fromLiteDetail(AppInfo.AppLiteDetail detail) {
        return AppConverter.toAppBean(detail);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Writes the paused flag read by isPaused.
     */
    public void setWifi(boolean wifi) {
        this.paused = wifi;
    }

    public void resetProgress() {
        setDownloadedBytes(0);
        setDownloadSpeed(0);
    }

    /**
     * The order matters: counters are zeroed first, then setDownloadState(0) posts the match
     * event, and only then is the APK file deleted.
     */
    public void forceReset() {
        Logger.logDebug("状态出现不一致，本地任务安装成功，app却被卸载，强制初始化");
        resetProgress();
        setDownloadState(0);
        DownloadUtils.deleteApkFile(this);
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Writes the failed flag read by isFailed.
     */
    public void setFourG(boolean fourG) {
        this.failed = fourG;
    }

    /**
     * Truncated integer percent of appSize: 500 of 2000 bytes gives 500 * 100 / 2000 = 25, so
     * "25%". A non-positive appSize logs an error and yields "0%", and bytes beyond appSize are
     * not capped, so 2500 of 2000 gives "125%". The product is a long, so large byte counts do not
     * overflow int.
     */
    public String getProgressText() {
        String progressText;
        if (getAppSize() <= 0) {
            Logger.logErrorWithTag(TAG, "未设置appSize");
            progressText = "0%";
        } else {
            if (downloadedBytes <= 0) {
                progressText = "0%";
            } else {
                progressText = downloadedBytes * 100 / getAppSize() + "%";
            }
        }
        return progressText;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /**
     * Writes autoResume, which defaults to true.
     */
    public void setGprs(boolean gprs) {
        this.autoResume = gprs;
    }

    /**
     * Derived lazily and then cached: an empty displayName is built by AppSettings.getApkPath from
     * the name, and an empty name is first replaced with "unknown", which changes the stored name
     * too.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(this.displayName)) {
            if (TextUtils.isEmpty(this.getName())) {
                this.setName("unknown");
            }
            this.displayName = AppSettings.getApkPath(this.getName());
        }
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /**
     * Every call posts the match event, even if the state is unchanged; writing the public field
     * directly skips the event.
     */
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
        EventPoster.postAppMatch(this);
    }

    /**
     * Codes not listed in the switch, such as 12, give the empty string.
     */
    public String getDownloadStateText() {
        String downloadStateText = "";

        switch (downloadState) { //默认为初始化
            case 0:
                downloadStateText = "初始化状态";
                break;
            case 1:
                downloadStateText = "等待";
                break;
            case 2:
                downloadStateText = "下载中";
                break;
            case 3:
                downloadStateText = "开始暂停";
                break;
            case 4:
                downloadStateText = "已暂停";
                break;
            case 7:
                downloadStateText = "下载完成";
                break;
            case 9:
                downloadStateText = "已安装";
                break;
            case 10:
                downloadStateText = "安装中";
                break;
            case 6:
                downloadStateText = "下载异常";
                break;
            case 11:
                downloadStateText = "删除下载";
                break;
            case 8:
                downloadStateText = "安装失败";
                break;
            case 5:
                downloadStateText = "下载失败";
                break;
        }
        return downloadStateText;
    }

    /**
     * Speed is taken as Kb/s: 1024 or more is divided by 1024 and formatted with two decimals as
     * Mb/s, e.g. 2048 becomes 2; below 1024 the value is truncated, so 512.7 shows "512Kb/s". The
     * last branch runs only for NaN, which fails both comparisons.
     */
    public String getSpeedText() {
        String speedText;
        if (downloadSpeed >= 1024) {
            double kbSpeed = downloadSpeed / 1024;
            speedText = FormatUtils.formatDecimal(2, kbSpeed) + "Mb/s";
        } else if (downloadSpeed < 1024) {
            speedText = (int) downloadSpeed + "Kb/s";
        } else {
            speedText = downloadSpeed + "0Kb/s";
        }

        return speedText;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long bytesDownloaded) {


        this.downloadedBytes = bytesDownloaded;
    }

    /**
     * Recomputes the key whenever fileName is null or empty, then caches it in the field.
     */
    public String getFileName() {
        if (TextUtils.isEmpty(fileName)) {
            // 根据 packageName + versionCode 合成的唯一表示
            this.fileName = DownloadUtils.formatTaskKey(packageName, versionCode);
        }
        return fileName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isStateInit() {
        return downloadState == 0;
    }

    public boolean isStateDownloading() {
        return downloadState == 2;
    }

    public boolean isStateWaiting() {
        return downloadState == 1;
    }

    public boolean isStateUnknown() {
        return downloadState == 12;
    }

    public boolean isStateStarting() {
        return downloadState == 3;
    }

    public boolean isStatePaused() {
        return downloadState == 4;
    }

    public boolean isStateCompleted() {
        return downloadState == 7;
    }

    public boolean isStateError() {
        return downloadState == 6;
    }

    public boolean isStateFailed() {
        return downloadState == 5;
    }

    public boolean isStateInstalled() {
        return downloadState == 9;
    }

    public boolean isStateInstalling() {
        return downloadState == 10;
    }

    public boolean isStateInstallError() {
        return downloadState == 8;
    }

    public boolean isStateDeleting() {
        return downloadState == 11;
    }

    public boolean isAutoClean() {
        return autoClean;
    }

    public void setAutoClean(boolean autoClean) {
        this.autoClean = autoClean;
    }

    // Names the converters and the download code use for fields of AppBaseInfo.

    public Integer getAppId() {
        return getId();
    }

    public String getAppName() {
        return getName();
    }

    public String getLabel() {
        return getName();
    }

    public void setLabel(String label) {
        setName(label);
    }

    public String getLogoUrl() {
        return getLogo();
    }

    public String getApkUrl() {
        return getDownloadUrl();
    }

    public long getApkSize() {
        return getAppSize();
    }

    public long getFileSize() {
        return getAppSize();
    }

    /**
     * The constructors keep the md5 in iconUrl.
     */
    public String getMd5() {
        return getIconUrl();
    }

    @Override
    public String toString() {
        // Appends state, bytes, speed and the state text to the base description, with no
        // separator after the base text.
        return super.toString() +
                "downloadState = " + downloadState +
                ",downloadbyte = " + downloadedBytes +
                ",downloadSpeed =" + downloadSpeed +
                ",downloadState = " + this.getDownloadStateText();
    }
}
