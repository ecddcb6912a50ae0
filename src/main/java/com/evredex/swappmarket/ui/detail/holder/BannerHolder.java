/*
 * Shows a horizontal scrolling list of images. bind gives the nested RecyclerView a horizontal
 * LinearLayoutManager and a BannerAdapter built over the string array in ScreenshotData.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.BannerAdapter;

public class BannerHolder extends RecyclerView.ViewHolder {

    private Context context;
    public RecyclerView bannerList;

    public BannerHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        bannerList = (RecyclerView) itemView.findViewById(R.id.horlist_detail_banner);
    }

    public void bind(ScreenshotData data) {
        // Each bind creates a new layout manager and adapter, replacing those left by the item
        // bound before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bannerList.setLayoutManager(layoutManager);

        BannerAdapter adapter = new BannerAdapter(context, data.images);
        bannerList.setAdapter(adapter);
    }

    public static class ScreenshotData {

        /**
         * Package-visible, so bind reads it directly and hands the array to the adapter unchanged.
         */
        String[] images;

        public ScreenshotData(String[] images) {
            this.images = images;
        }
    }
}
