/*
 * Hosts a view pager, set up by TabsFragment, with three SearchAppFragment tabs, and passes the
 * SearchController to each one. search() sends a keyword to every tab, and each tab then fetches
 * its own category. setListener must come before the view is created, because setupPager hands the
 * listener to the tabs at that point.
 */
package com.evredex.swappmarket.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.FragmentTabAdapter;
import com.evredex.swappmarket.base.TabsFragment;
import com.evredex.swappmarket.ui.common.SearchController;

public class SearchResultFragment extends TabsFragment {

    FragmentTabAdapter pagerAdapter;
    int tabCount;
    SearchController listener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_result, null);
            initViews();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupPager();
    }

    private void setupPager() {
        // tabCount is set to 3 inside the constructor call, so the adapter and both loops over the
        // tabs use the same count.
        viewPager.setAdapter(pagerAdapter = new FragmentTabAdapter(
                getChildFragmentManager(), context, SearchAppFragment.class,
                tabCount = 3));
        // The controller is only handed out here, so a later setListener call does not reach tabs
        // that already exist.
        for(int i = 0; i < tabCount; ++i) {
            Fragment page = pagerAdapter.getItem(i);
            if(page instanceof SearchAppFragment) {
                ((SearchAppFragment) page).setListener(listener);
            }
        }
    }

    /**
     * pagerAdapter is created only in onCreateView, so search must be called after the view
     * exists.
     */
    public void search(String keyword) {
        // Each tab empties its list and requests page 1 for the keyword within its own category.
        for (int i = 0; i < tabCount; ++i) {
            Fragment tab = pagerAdapter.getItem(i);
            if(tab instanceof SearchAppFragment) {
                ((SearchAppFragment) tab).search(keyword);
            }
        }
    }

    public void setupViewPager() {
        // viewPager is still null before initViews has run, in which case nothing happens.
        if(viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    public void setListener(SearchController listener) {
        this.listener = listener;
    }
}
