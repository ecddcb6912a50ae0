/*
 * Holds a list of app detail items plus an optional title; the list is fixed at construction,
 * while the title stays null until setTitle.
 */
package com.evredex.swappmarket.model.appinfo;

import java.util.List;

public class AppListHolder {
    private String title;
    private List<AppDetailItem> apps;

    public AppListHolder(List<AppDetailItem> apps) {
        this.apps = apps;
    }

    public List<AppDetailItem> getApps() {
        return this.apps;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
