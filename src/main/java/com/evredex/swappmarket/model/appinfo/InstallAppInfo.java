/*
 * Extends the download model with install date, storage location and movability, and turns itself
 * into an entry for an upgrade-check request. New instances default to internal storage and not
 * movable. toString lists these install fields before the parent's text.
 */
package com.evredex.swappmarket.model.appinfo;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class InstallAppInfo extends DownloadAppInfo {

    public static final int LOCATION_AUTO = 0;

    /**
     * 存储位置：内部设备
     */
    public static final int LOCATION_INTERNAL = 1;
    /**
     * 标明此应用程序是可以搬移的
     */
    public static final byte MOVABLE_TRUE = 1;

    /**
     * 标明此应用程序不可以搬移
     */
    public static final byte MOVABLE_FALSE = 0;

    private long installDate;// 安装日期
    // 默认为内部存储
    private int installLocation = LOCATION_INTERNAL;
    //  应用可以在外部和内部设备间切换
    private byte movable = MOVABLE_FALSE;

    public InstallAppInfo() {
    }

    /**
     * Passes name and versionCode straight to the DownloadAppInfo constructor; the install fields
     * keep their defaults.
     */
    public InstallAppInfo(String name, int versionCode) {
        super(name, versionCode);
    }

    public AppInfo.UpgradeAppCheckReq.App toUpgradeApp() {
        // Sends the package name, version code and name; getVersionCode returns a boxed value, so
        // intValue throws if it is null.
        return AppInfo.UpgradeAppCheckReq.App.newBuilder().setPackageName(this.getPackageName()).setVersionCode(this.getVersionCode().intValue()).setAppName(this.getName()).build();
    }

    public long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public int getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(int installLocation) {
        this.installLocation = installLocation;
    }

    public byte getMovable() {
        return movable;
    }

    public void setMovable(byte movable) {
        this.movable = movable;
    }

    @Override
    public String toString() {
        return "InstallAppInfo [installLocation=" + installLocation + ", movable=" + movable
                + ", installDate=" + installDate + ", " + super.toString() + "]";
    }
}
