package com.evredex.swappmarket.model.appinfo;

/**
 * App header row of "my gifts": the app and how many of its gifts the user holds.
 */
public class GiftAppItem2 {

    private int appId;
    private String iconUrl;
    private String appName;
    private int giftCount;

    public GiftAppItem2(int appId, String iconUrl, String appName, int giftCount) {
        this.appId = appId;
        this.iconUrl = iconUrl;
        this.appName = appName;
        this.giftCount = giftCount;
    }

    public int getAppId() {
        return appId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public int getGiftCount() {
        return giftCount;
    }
}
