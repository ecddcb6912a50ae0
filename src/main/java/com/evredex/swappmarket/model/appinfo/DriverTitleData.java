package com.evredex.swappmarket.model.appinfo;

/**
 * Divider row with a title between app containers. Its ids mirror AppTitleData.
 */
public class DriverTitleData {

    private String title;
    private int subjectId;
    private int height;
    private int width;

    public DriverTitleData(String title, int subjectId, int height, int width) {
        this.title = title;
        this.subjectId = subjectId;
        this.height = height;
        this.width = width;
    }

    public String getTitle() {
        return title;
    }
}
