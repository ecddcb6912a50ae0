/*
 * Wraps a list of protocol image-open items, set once at construction and returned as is by
 * getImages.
 */
package com.evredex.swappmarket.model.appinfo;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.List;

public class ImageList {
    private List<AppInfo.ImgOpenItem> images;

    public ImageList(List<AppInfo.ImgOpenItem> images) {
        this.images = images;
    }

    public List<AppInfo.ImgOpenItem> getImages() {
        return this.images;
    }

}
