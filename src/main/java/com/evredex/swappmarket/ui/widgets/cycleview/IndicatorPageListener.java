/*
 * Keeps one indicator dot focused by resetting every dot's background on each page selection and
 * focusing the one at position % pageCount.
 */
package com.evredex.swappmarket.ui.widgets.cycleview;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.evredex.swappmarket.R;

/**
 * 指示器页面变化监听器
 */

public class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    /**
     * Number of distinct pages; it must not be zero, since it is the divisor in onPageSelected.
     */
    private int pageCount ;
    private ImageView[] indicators;

    public IndicatorPageListener(int pageCount, ImageView[] indicators){
        this.pageCount = pageCount;
        this.indicators = indicators;
        // With two dots the period is forced to 2 whatever count was passed.
        if(indicators.length == 2) {//指示器数量为2时，按2取余
            this.pageCount = 2;
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicators.length; i++) {
            // With pageCount 3, selecting page 301 focuses dot 1.
            if (i == position % pageCount) {
                indicators[i].setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
