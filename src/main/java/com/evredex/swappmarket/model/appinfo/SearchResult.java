/*
 * Search response holding keywords, a total count and a has-more flag. The constructor takes
 * hasMore first, and after construction only hasMore can change, through setHasMore.
 */
package com.evredex.swappmarket.model.appinfo;

import java.util.List;

public class SearchResult {
    private List<String> keywords;
    private int total;
    private boolean hasMore;

    public SearchResult(boolean hasMore, List<String> keywords, int total) {
        this.keywords = keywords;
        this.hasMore = hasMore;
        this.total = total;
    }

    public List<String> getKeywords() {
        return this.keywords;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public int getTotal() {
        return this.total;
    }

}
