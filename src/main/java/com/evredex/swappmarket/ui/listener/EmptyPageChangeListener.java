/*
 * Page change listener whose three callbacks do nothing, so it can be passed where a listener is
 * required or subclassed to override only the callbacks needed.
 */
package com.evredex.swappmarket.ui.listener;

public class EmptyPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }




}
