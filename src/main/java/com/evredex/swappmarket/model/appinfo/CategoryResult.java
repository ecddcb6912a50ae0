/*
 * Wraps a list of app summaries, set once at construction and returned as is by getCategories.
 */
package com.evredex.swappmarket.model.appinfo;

import java.util.List;

public class CategoryResult {
    private List<AppSummary> categories;

    public CategoryResult(List<AppSummary> categories) {
        this.categories = categories;
    }

    public List<AppSummary> getCategories() {
        return this.categories;
    }
}
