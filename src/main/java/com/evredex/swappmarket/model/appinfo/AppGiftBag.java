/*
 * Builds one gift-bag entry per gift in an app detail response, pairing each gift's own fields
 * with app fields copied from the response's app detail. buildList walks the gift list by index
 * and passes the same app detail to every entry. All entries from one response therefore share the
 * app id, label, logo and download data. The inherited AppBaseInfo fields are filled directly in
 * the constructor, and hasGet is the only field that can change afterwards.
 */
package com.evredex.swappmarket.model.appinfo;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;

import com.evredex.swappmarket.base.AppBaseInfo;

public class AppGiftBag extends AppBaseInfo {
    private int giftId;
    private boolean hasGet;
    private String giftName;
    private String content;
    private int availableCount;// 可领取数

    /**
     * Gift fields come from gift, and app fields from detail. The gift name goes to giftName, so it
     * does not overwrite name, which holds the app label.
     */
    public AppGiftBag(AppInfo.AppDetailGiftBag gift, AppInfo.AppDetail detail) {
        giftId = gift.getId();
        hasGet = gift.getHasGet();
        giftName = gift.getName();
        content = gift.getContent();
        availableCount = gift.getCntAvailable();
        this.id = detail.getId();
        this.name = detail.getLabel();
        this.logo = detail.getLogoUrl();
        this.appSize = detail.getApkSize();
        this.downloadUrl = detail.getApkUrl();
        this.packageName = detail.getPackageName();
        this.versionCode = detail.getVersionCode();
        this.versionName = detail.getVersionName();
    }

    public static ArrayList<AppGiftBag> buildList(AppInfo.AppDetailRes res) {
        ArrayList<AppGiftBag> giftBags = new ArrayList<>();
        // With no gifts, an empty non-null ArrayList is returned, so callers need no null check.
        if (res.getGiftBagList() != null && res.getGiftBagCount() > 0) {
            for (int i = 0; i < res.getGiftBagCount(); i++) {
                giftBags.add(new AppGiftBag(res.getGiftBag(i), res.getApp()));
            }
        }
        return giftBags;
    }

    public int getGiftId() {
        return giftId;
    }

    public boolean getHasGet() {
        return hasGet;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getContent() {
        return content;
    }

    public void setHasGet(boolean hasGet) {
        this.hasGet = hasGet;
    }

    public int getAvailableCount() {
        return availableCount;
    }
}
