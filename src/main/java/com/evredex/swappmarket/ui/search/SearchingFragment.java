/*
 * Shows search suggestions for a typed key in a list backed by SearchAdapter. showTips always
 * clears the current suggestions first. It then either fills the list with the tips for the given
 * key, or, when the key is null, leaves the list empty and sets the highlight length to 0. The
 * SearchController is given to the adapter as its key listener when the list is built, so
 * setListener must come before view creation.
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
import com.evredex.swappmarket.adapter.SearchAdapter;
import com.evredex.swappmarket.base.BaseFragment;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class SearchingFragment extends BaseFragment {
    SearchController listener;
    SearchAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_searching, null);
            initialize();
        }
        return rootView;
    }

    private void initialize() {
        initList();
    }

    private void initList() {
        RecyclerView searchingList = (RecyclerView) findViewById(R.id.searching_list);
        searchingList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchAdapter(context);
        searchingList.setAdapter(adapter);
        // The listener is read once, here; a later setListener call does not reach the adapter.
        adapter.setKeyListener(listener);
    }

    public void showTips(String key, AppInfo.SearchTipRes result) {
        // Old suggestions are cleared before new ones are added, so results for two different keys
        // never mix.
        adapter.clearResults();
        if(key != null) {
            adapter.updateSearchResult(key, result);
        } else {
            adapter.setHighlightLength(0);
        }
    }

    public void setListener(SearchController listener) {
        this.listener = listener;
    }
}
