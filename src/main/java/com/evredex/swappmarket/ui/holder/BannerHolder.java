/*
 * Keeps a banner row's background image and its divider view, both found once when the row is
 * created.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;

public class BannerHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView bannerBg;
    public View bannerDriver;
    public BannerHolder(View root) {
        super(root);
        bannerBg = (SimpleDraweeView) root.findViewById(R.id.sdv_banner_bg);
        bannerDriver =root.findViewById(R.id.banner_driver);
    }
}
