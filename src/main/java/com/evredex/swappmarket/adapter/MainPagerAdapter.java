/*
 * Hands a ViewPager the fragments from the constructor's list, one per position, with optional
 * page titles set afterwards through setTitles.
 */
package com.evredex.swappmarket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 滑动界面的适配器
 */

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private String[] titles;

    /**
     * The raw List is stored unchecked, so every element must be a Fragment or getItem throws a
     * ClassCastException.
     */
    public MainPagerAdapter(FragmentManager fm, List fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);//返回每个位置的fragment
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles the base class's title is used; with titles, the array must be at least
        // as long as the fragment list.
        return titles!=null ? titles[position] : super.getPageTitle(position);
    }
}
