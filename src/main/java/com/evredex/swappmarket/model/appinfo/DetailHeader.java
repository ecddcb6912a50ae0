package com.evredex.swappmarket.model.appinfo;

/**
 * Header item of the subject-detail list: banner image, date and description.
 */
public class DetailHeader {

    private String imgUrl;
    private String date;
    private String content;

    public DetailHeader(String imgUrl, String date, String content) {
        this.imgUrl = imgUrl;
        this.date = date;
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Same value as getImgUrl, never null.
     */
    public String getBannerUrl() {
        return imgUrl == null ? "" : imgUrl;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    /**
     * The divider under the header is hidden when there is no description above it.
     */
    public boolean isDividerHidden() {
        return content == null || content.isEmpty();
    }
}
