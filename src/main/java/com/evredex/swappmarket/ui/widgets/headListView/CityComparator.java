/*
 * Orders city items by sort letter, putting "@" first, "#" last and all other letters in plain
 * string order.
 */
package com.evredex.swappmarket.ui.widgets.headListView;

import java.util.Comparator;

public class CityComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        CityItem a = (CityItem) o1;
        CityItem b = (CityItem) o2;
        return compareItems(a, b);
    }

    public int compareItems(CityItem a, CityItem b) {
        // "@"排在最前，"#"排在最后
        if (a.getSortLetter().equals(b.getSortLetter())) {
            return 0;
        }
        if (a.getSortLetter().equals("@") ||
                b.getSortLetter().equals("#")) {
            return -1;
        } else if (a.getSortLetter().equals("#") ||
                b.getSortLetter().equals("@")) {
            return 1;
        } else {
            // compareTo is case-sensitive, so "a" sorts after "Z".
            return a.getSortLetter().compareTo(b.getSortLetter());
        }
    }
}
