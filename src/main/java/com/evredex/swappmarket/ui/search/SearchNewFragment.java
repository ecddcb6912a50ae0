/*
 * Shows search history in a RecyclerView through a SearchHistoryAdapter, which receives the
 * fragment manager, this fragment's root view and the SearchController. The controller is attached
 * once, when the list is built, so setListener must come before the view is created; a later
 * setListener call does not reach the adapter.
 */
package com.evredex.swappmarket.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.SearchHistoryAdapter;
import com.evredex.swappmarket.base.BaseFragment;
import com.evredex.swappmarket.ui.common.SearchController;

public class SearchNewFragment extends BaseFragment {
    SearchController listener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built only when the view is first inflated, so the adapter is created once
        // per fragment instance.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_main_new, null);
            initialize();
        }
        return rootView;
    }

    private void initialize() {
        initList();
    }

    private void initList() {
        RecyclerView mainList = (RecyclerView) findViewById(R.id
                .search_main_list);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        mainList.setLayoutManager(layout);
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(context,
                getFragmentManager(), rootView);
        // This passes whatever listener is set at this moment; a listener that is still null is
        // passed as null.
        adapter.attach(listener);
        mainList.setAdapter(adapter);
    }

    public void setListener(SearchController listener) {
        this.listener = listener;
    }
}
