package com.evredex.swappmarket.model.appinfo;

/**
 * One gift the user holds in "my gifts", with its code (CDK).
 */
public class GiftBagItem {

    private int giftId;
    private String name;
    private String content;
    private String cdk;
    private boolean expireHidden;

    public GiftBagItem(int giftId, String name, String content, String cdk, boolean expireHidden) {
        this.giftId = giftId;
        this.name = name;
        this.content = content;
        this.cdk = cdk;
        this.expireHidden = expireHidden;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCdk() {
        return cdk;
    }

    /**
     * True when the "expired" tag of the row is not shown.
     */
    public boolean isExpireHidden() {
        return expireHidden;
    }
}
