package com.evredex.swappmarket.ui.widgets.magicindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * Binds a MagicIndicator to a ViewPager with one title per page. A null indicator is ignored.
 */
public class MagicIndicatorHelper {

    private MagicIndicatorHelper() {
    }

    /**
     * Titles share the width evenly; the line under the current title is lineWidth px wide.
     */
    public static void bind(Context context, MagicIndicator indicator, ViewPager viewPager, String[] titles, int lineWidth) {
        if (indicator == null || viewPager == null || titles == null) {
            return;
        }
        indicator.bind(viewPager, titles, titles.length, lineWidth);
    }

    /**
     * Each title is width / visibleCount wide, so a count smaller than the number of titles makes
     * the strip scroll (5.5 shows five and a half). A count at or above the number of titles
     * shares the width evenly. The line is as wide as the title text.
     */
    public static void bindIndicator(Context context, MagicIndicator indicator, ViewPager viewPager, String[] titles, float visibleCount) {
        if (indicator == null || viewPager == null || titles == null) {
            return;
        }
        indicator.bind(viewPager, titles, visibleCount, 0);
    }

    /**
     * Titles are as wide as their text and the strip scrolls when they do not fit.
     */
    public static void bindIndicator(Context context, MagicIndicator indicator, ViewPager viewPager, String[] titles) {
        if (indicator == null || viewPager == null || titles == null) {
            return;
        }
        indicator.bind(viewPager, titles, 0, 0);
    }
}
