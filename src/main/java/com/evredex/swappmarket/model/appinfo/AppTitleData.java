package com.evredex.swappmarket.model.appinfo;

/**
 * Section title row of a home/list adapter: title, subtitle, a coloured tag and the subject it
 * opens. height and width travel to SubjectDetailActivity as click position code and value.
 */
public class AppTitleData {

    private String title = "";
    private String secondTitle = "";
    private String tip = "";
    private String color = "";
    private int subjectId;
    private int height;
    private int width;

    public AppTitleData() {
    }

    public AppTitleData(String title, String secondTitle, String tip, String color, int subjectId, int height, int width) {
        this.title = title;
        this.secondTitle = secondTitle;
        this.tip = tip;
        this.color = color;
        this.subjectId = subjectId;
        this.height = height;
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public String getTip() {
        return tip;
    }

    public String getColor() {
        return color;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
