/*
 * Serializable record of one app's list data. It holds the app's identity (package name and
 * version code), its display fields (name, logo, icon, size, version name), a download URL and
 * four click-position integers. Equality and hashing read only packageName and versionCode, so
 * hash-based sets and maps treat two records as the same app when those two fields match, even if
 * id, name or URLs differ. The size becomes display text through FormatUtils.
 */
package com.evredex.swappmarket.base;

import com.evredex.swappmarket.utils.FormatUtils;

import java.io.Serializable;

/**
 * App基础信息类，包含App在列表中的基础数据
 */

public class AppBaseInfo implements Serializable {

    public int id;
    public String packageName;
    public int versionCode;
    public String name;
    public String logo;
    public String iconUrl;
    public String downloadUrl;
    /**
     * Size starts at 0 until set, and getAppSizeText formats whatever value is stored here.
     */
    public long appSize = 0;
    /**
     * Boxed and left null until setTimeStamp runs, so getTimeStamp returns null for records that
     * were never stamped and callers that unbox it must check first.
     */
    public Long timeStamp = null;
    public String versionName;
    public int clickPosCode;
    public int clickPosValue;
    public int clickPos1;
    public int clickPos2;

    public AppBaseInfo() {
    }

    /**
     * Sets exactly the two fields that equals and hashCode read, so the result works as a lookup
     * key that matches any full record of the same package and version.
     */
    public AppBaseInfo(String pkg, int versionCode) {
        super();
        this.packageName = pkg;
        this.versionCode = versionCode;
    }

    /**
     * Leaves packageName null and versionCode 0, so all objects built this way compare equal to
     * one another whatever id or name they carry.
     */
    public AppBaseInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Boxes the primitive id, so the result is never null.
     */
    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public long getAppSize() {
        return appSize;
    }

    /**
     * Formatting is delegated to FormatUtils.formatFileSize on the raw byte count.
     */
    public String getAppSizeText() {
        return FormatUtils.formatFileSize(appSize);
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Boxes the primitive version code, so the result is never null.
     */
    public Integer getVersionCode() {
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

    public int getClickPosCode() {
        return clickPosCode;
    }

    public void setClickPosCode(int clickPosCode) {
        this.clickPosCode = clickPosCode;
    }

    public int getClickPosValue() {
        return clickPosValue;
    }

    public void setClickPosValue(int clickPosValue) {
        this.clickPosValue = clickPosValue;
    }

    public int getClickPos1() {
        return clickPos1;
    }

    public void setClickPos1(int clickPos1) {
        this.clickPos1 = clickPos1;
    }

    public int getClickPos2() {
        return clickPos2;
    }

    public void setClickPos2(int clickPos2) {
        this.clickPos2 = clickPos2;
    }

    @Override
    public int hashCode() {
        // The hash folds in packageName (0 when null) and then versionCode with multiplier 31; for
        // a null package and version 5: 31*1+0 = 31, then 31*31+5 = 966.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + versionCode;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain AppBaseInfo even with the same package and version.
        if (getClass() != obj.getClass())
            return false;
        AppBaseInfo other = (AppBaseInfo) obj;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        if (versionCode != other.versionCode)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Debug text that includes the download URL along with the other fields.
        return "AppBaseInfo [id=" + id + ", versionCode=" + versionCode + ", packageName=" + packageName + ", name=" + name + ", logo=" + logo + ""
                + iconUrl + ",appSize = " + appSize
                + ", versionName=" + versionName + ", appSize=" + appSize + ", clickPosCode=" + clickPosCode + ", clickPosValue=" + clickPosValue
                + ", clickPos1=" + clickPos1 + ", clickPos2=" + clickPos2 + ", durl=" + downloadUrl + "]";
    }

}
