package com.evredex.swappmarket.entity;

/**
 * One topic tile of the category screen.
 */
public class ThemeItem {

    private int id;
    private String name;
    private String iconUrl;

    public ThemeItem(int id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
