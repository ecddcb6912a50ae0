/*
 * Wraps a list of app summaries, set once at construction and returned by getSections.
 */
package com.evredex.swappmarket.model.appinfo;

import java.util.List;

public class SectionList {
    private List<AppSummary> sections;

    public SectionList(List<AppSummary> sections) {
        this.sections = sections;
    }

    public List<AppSummary> getSections() {
        return this.sections;
    }
}
