/*
 * App detail model that adds counts, type, intro text and a progress value to the shared base
 * fields, built mostly from protocol lite details. The two factories differ in how many
 * click-position values they carry: the shorter leaves clickPosValue and clickPos2 unassigned.
 * Both put the md5 into iconUrl and pass the lite detail's getCntDown value into the appId slot.
 */
package com.evredex.swappmarket.model.appinfo;

import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class AppDetailItem extends AppBaseInfo {
    private int appId, favourCount, dislikeCount, commentCount, progress;
    private AppInfo.AppDetail.Type appType;
    private String introText;

    /**
     * The argument list places md5 right after cntComment and ends with clickPosCode then
     * clickPos1; clickPosValue and clickPos2 are not assigned here.
     */
    public AppDetailItem(int id, String name, String packageName, int versionCode, String versionName, String logoUrl, String apkPath, int apkSize, int appId, AppInfo.AppDetail.Type type, String appIntro, int favorCount, int cntDislike, int cntComment, String md5, int clickPosCode, int clickPos1) {

        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.logo = logoUrl;
        this.downloadUrl = apkPath;
        this.appSize = apkSize; // 文件大小
        this.appId = appId;
        this.appType = type;
        this.introText = appIntro;
        this.favourCount = favorCount;
        this.dislikeCount = cntDislike;
        this.commentCount = cntComment;
        this.iconUrl = md5;
        this.clickPosCode = clickPosCode;
        this.clickPos1 = clickPos1;
    }

    /**
     * The argument order differs from the shorter constructor: clickPosCode and clickPosValue come
     * before md5, followed by clickPos1 and clickPos2, so positional calls must match this exact
     * list.
     */
    public AppDetailItem(int id, String name, String packageName, int versionCode, String versionName, String logoUrl, String apkPath, int apkSize, int appId, AppInfo.AppDetail.Type type, String appIntro, int favorCount, int cntDislike, int cntComment, int clickPosCode, int clickPosValue, String md5, int clickPos1, int clickPos2) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.logo = logoUrl;
        this.downloadUrl = apkPath;
        this.appSize = apkSize; // 文件大小
        this.iconUrl = md5;
        this.appId = appId;
        this.appType = type;
        this.introText = appIntro;
        this.favourCount = favorCount;
        this.dislikeCount = cntDislike;
        this.commentCount = cntComment;
        this.clickPosCode = clickPosCode;
        this.clickPosValue = clickPosValue;
        this.clickPos1 = clickPos1;
        this.clickPos2 = clickPos2;
    }

    public static AppDetailItem fromLiteDetail(AppInfo.AppLiteDetail d, int clickPosCode, int clickPos1) {
        return new AppDetailItem(d.getId(), d.getLabel(), d.getPackageName(), d.getVersionCode(),
                d.getVersionName(), d.getLogoUrl(), d.getApkUrl(), d.getApkSize(), d.getCntDown(),
                d.getType(), d.getIntro(), d.getCntFavour(), d.getCntDislike(), d.getCntComment(),
                d.getMd5(), clickPosCode, clickPos1);
    }

    public static AppDetailItem fromLiteDetail(AppInfo.AppLiteDetail d, int clickPosCode, int clickPosValue, int clickPos1, int clickPos2) {
        return new AppDetailItem(d.getId(), d.getLabel(), d.getPackageName(), d.getVersionCode(),
                d.getVersionName(), d.getLogoUrl(), d.getApkUrl(), d.getApkSize(), d.getCntDown(),
                d.getType(), d.getIntro(), d.getCntFavour(), d.getCntDislike(), d.getCntComment(),
                clickPosCode, clickPosValue, d.getMd5(), clickPos1, clickPos2);
    }

    public int getAppId() {
        return appId;
    }

    public AppInfo.AppDetail.Type getAppType() {
        return appType;
    }

    public String getIntro() {
        return introText;
    }

    public int getFavourCount() {
        return favourCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores one more than given, e.g. setProgress(5) makes getProgress return 6; progress is 0
     * before any call, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public void setProgress(int progress) {
        this.progress = progress + 1;
    }
}
