package com.evredex.swappmarket.model.appinfo;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

/**
 * Both hold their values exactly as given, with no checks.
 */
public class ImageOpenInfo {
    private String title, url;
    private String desc;
    private int width, height;
    private AppInfo.ImgOpenType openType;

    /**
     * Argument order is title, openType, url, width, height, desc. Width and height are stored
     * unchecked, so zero or negative values pass through.
     */
    public ImageOpenInfo(String title, AppInfo.ImgOpenType openType, String url, int width, int height, String desc) {
        this.title = title;
        this.openType = openType;
        this.url = url;
        this.width = width;
        this.height = height;
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getTitle() {
        return this.title;
    }

    public AppInfo.ImgOpenType getOpenType() {
        return this.openType;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
