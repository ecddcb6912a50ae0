package com.evredex.swappmarket.model.appinfo;

/**
 * One app row of the recommended gift list.
 */
public class GiftAppItem {

    private int appId;
    private String iconUrl;
    private String appName;
    private int giftCount;
    private int receivedCount;
    private String introduce;

    public GiftAppItem(int appId, String iconUrl, String appName, int giftCount, int receivedCount, String introduce) {
        this.appId = appId;
        this.iconUrl = iconUrl;
        this.appName = appName;
        this.giftCount = giftCount;
        this.receivedCount = receivedCount;
        this.introduce = introduce;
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

    public int getReceivedCount() {
        return receivedCount;
    }

    public String getIntroduce() {
        return introduce;
    }
}
