/*
 * Holds a row that embeds its own RecyclerView. The constructor only finds that view, leaving
 * adapter null and items empty until binding code sets them.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.AppListAdapter2;
import com.evredex.swappmarket.model.appinfo.AppSummary;

import java.util.ArrayList;
import java.util.List;

public class NestedListHolder extends RecyclerView.ViewHolder{
    public RecyclerView recyclerView;//嵌入list

    public AppListAdapter2 adapter;
    public List<AppSummary> items=new ArrayList<>();

    public NestedListHolder(View root) {
        super(root);
        recyclerView=(RecyclerView) root.findViewById(R.id.id_recyclerview);
    }




}
