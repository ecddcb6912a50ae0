/*
 * Shows a list of app entries supplied through setTerms, using the same result adapter as the
 * search pages with its header reset. setTerms may be called before or after the view exists. The
 * terms are kept in a field, and init applies them through refreshView once the list has been
 * built.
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
import com.evredex.swappmarket.adapter.SearchResultAdapter;
import com.evredex.swappmarket.base.BaseFragment;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.List;

public class SearchEmptyFragment extends BaseFragment {

    SearchController listener;
    List<AppInfo.AppLiteDetail> terms;
    SearchResultAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and the list is set up only on the first call; later calls return
        // the same view.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_empty, null);
            init();
        }
        return rootView;
    }

    public void refreshView() {
        // When terms is null the list is cleared. When there is no adapter yet nothing happens,
        // and the stored terms are shown later by init.
        if(terms != null && adapter != null) {
            adapter.replaceItems(terms);
        } else if (adapter != null){
            adapter.clearItems();
        }
    }

    public void setTerms(List<AppInfo.AppLiteDetail> terms) {
        this.terms = terms;
        refreshView();
    }

    private void init() {
        initList();

        refreshView();
    }

    private void initList() {
        RecyclerView mainList = (RecyclerView) findViewById(R.id
                .search_main_list);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        mainList.setLayoutManager(layout);
        adapter = new SearchResultAdapter(context);
        adapter.resetHeader();
        mainList.setAdapter(adapter);
    }

    public void setListener(SearchController listener) {
        this.listener = listener;
    }
}
