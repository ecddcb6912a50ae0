package com.evredex.swappmarket.model.appinfo;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.List;

/**
 * Subject card of the subject list: title, intro, date, its image entry and the app icons shown.
 */
public class ThemeItem {

    private int id;
    private String title;
    private String content;
    private String date;
    private ImageOpenInfo imageInfo;
    private List<AppInfo2.AppFoundThemeRes.AppFoundTheme.AppFoundThemeApp> apps;

    public ThemeItem(int id, String title, String content, String date, ImageOpenInfo imageInfo,
                     List<AppInfo2.AppFoundThemeRes.AppFoundTheme.AppFoundThemeApp> apps) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.imageInfo = imageInfo;
        this.apps = apps;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public ImageOpenInfo getImageInfo() {
        return imageInfo;
    }

    public List<AppInfo2.AppFoundThemeRes.AppFoundTheme.AppFoundThemeApp> getApps() {
        return apps;
    }
}
