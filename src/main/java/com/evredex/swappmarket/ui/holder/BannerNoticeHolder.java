/*
 * Caches the views of a banner notice row: background image, date and content text, five app icon
 * slots, a divider, a no-image layout and a title. The constructor also keeps the root view in a
 * public field so binding code can reach the whole row.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;

import java.util.ArrayList;
import java.util.List;

public class BannerNoticeHolder extends RecyclerView.ViewHolder{
    public SimpleDraweeView bannerBg;
    public TextView date;
    public TextView content;
    public  List<SimpleDraweeView> appIcons;
    public View root;
    public View driverLine;
    public LinearLayout noImgLayout;
    public TextView bannerTitle;
    public BannerNoticeHolder(View root) {
        super(root);
        this.root=root;
        bannerBg = (SimpleDraweeView) root.findViewById(R.id.sdv_banner_bg);
        date = (TextView) root.findViewById(R.id.txt_date);

        content = (TextView) root.findViewById(R.id.txt_content);


        // The five icons are stored in a fixed order, so index 0 is the first icon id and index 4
        // the fifth. Binding code that indexes past 4 would throw.
        appIcons = new ArrayList<>();
        appIcons.add((SimpleDraweeView) root.findViewById(R.id.sdv_must_banner_app_icon1));
        appIcons.add((SimpleDraweeView) root.findViewById(R.id.sdv_must_banner_app_icon2));
        appIcons.add((SimpleDraweeView) root.findViewById(R.id.sdv_must_banner_app_icon3));
        appIcons.add((SimpleDraweeView) root.findViewById(R.id.sdv_must_banner_app_icon4));
        appIcons.add((SimpleDraweeView) root.findViewById(R.id.sdv_must_banner_app_icon5));

        driverLine=root.findViewById(R.id.must_driver_line);

        noImgLayout = (LinearLayout) root.findViewById(R.id.no_img_layout);
        bannerTitle = (TextView) root.findViewById(R.id.banner_title);
    }
}
