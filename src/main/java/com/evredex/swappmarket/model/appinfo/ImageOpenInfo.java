package com.evredex.swappmarket.model.appinfo;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

/**
 * Both hold their values exactly as given, with no checks.
 */
public class ImageOpenInfo {
    private String imageUrl, openValue;
    private String desc;
    private int width, height;
    private AppInfo.ImgOpenType openType;

    /**
     * Argument order is imageUrl, openType, openValue, width, height, desc. Width and height are stored
     * unchecked, so zero or negative values pass through.
     */
    public ImageOpenInfo(String imageUrl, AppInfo.ImgOpenType openType, String openValue, int width, int height, String desc) {
        this.imageUrl = imageUrl;
        this.openType = openType;
        this.openValue = openValue;
        this.width = width;
        this.height = height;
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public AppInfo.ImgOpenType getOpenType() {
        return this.openType;
    }

    public String getOpenValue() {
        return this.openValue;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
