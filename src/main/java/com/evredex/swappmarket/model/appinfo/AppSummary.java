/*
 * Summary model that keeps its own appName, packageLabel and appId beside the inherited base
 * fields such as id, name and package name. Only the longer constructor assigns clickPosValue and
 * clickPos2; the other leaves them as the base class initialises them.
 */
package com.evredex.swappmarket.model.appinfo;

import com.evredex.swappmarket.base.AppBaseInfo;

public class AppSummary extends AppBaseInfo {

    private String packageLabel, appName;
    private int appId;

    /**
     * appName and name go into separate fields, and appId is kept apart from the inherited id.
     */
    public AppSummary(String appName, int id, String name, String packageName, int appId, long appSize, String logo, String downUrl, String packageLabel, int versionCode, String iconUrl, int clickPosCode, int clickPosValue, int clickPos1, int clickPos2) {

        this.appName = appName;
        this.id = id; // id
        this.name = name; // 软件名称
        this.packageName = packageName; // 包名
        this.appId = appId; // appId
        this.appSize = appSize; // 文件大小
        this.logo = logo; // logo
        this.downloadUrl = downUrl; // 下载地址
        this.packageLabel = packageLabel;
        this.iconUrl = iconUrl;
        this.versionCode = versionCode; // 版本号
        this.clickPosCode = clickPosCode;
        this.clickPosValue = clickPosValue;
        this.clickPos1 = clickPos1;
        this.clickPos2 = clickPos2;
    }

    /**
     * Same argument order as the longer constructor minus clickPosValue and clickPos2, so the list
     * ends with clickPosCode then clickPos1.
     */
    public AppSummary(String appName, int id, String name, String packageName, int appId, long appSize, String logo, String downUrl, String packageLabel, int versionCode, String iconUrl, int clickPosCode, int clickPos1) {

        this.appName = appName;
        this.id = id; // id
        this.name = name; // 软件名称
        this.packageName = packageName; // 包名
        this.appId = appId; // appId
        this.appSize = appSize; // 文件大小
        this.logo = logo; // logo
        this.downloadUrl = downUrl; // 下载地址
        this.packageLabel = packageLabel;
        this.iconUrl = iconUrl;
        this.versionCode = versionCode; // 版本号
        this.clickPosCode = clickPosCode;
        this.clickPos1 = clickPos1;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppId() {
        return appId;
    }

    public String getPackageLabel() {
        return packageLabel;
    }
}
