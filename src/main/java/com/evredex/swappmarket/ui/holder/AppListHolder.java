/*
 * Holds a row that shows three apps side by side. The root's three sub-layouts are found first,
 * then the same child ids are looked up inside each one, so all four lists line up by slot index 0
 * to 2.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;

import java.util.ArrayList;
import java.util.List;

public class AppListHolder extends RecyclerView.ViewHolder {
    public List<SimpleDraweeView> icons;
    public List<TextView> names;
    public List<TextView> dnums;
    public List<CirculBtn> downloadButtons;

    public List<View> views;

    public AppListHolder(View root) {
        super(root);
        icons = new ArrayList<>();
        names = new ArrayList<>();
        dnums = new ArrayList<>();
        downloadButtons = new ArrayList<>();

        views = new ArrayList<>();

        views.add(root.findViewById(R.id.ind_app_hor_layout1));
        views.add(root.findViewById(R.id.ind_app_hor_layout2));
        views.add(root.findViewById(R.id.ind_app_hor_layout3));
        // The bound of 3 matches the three layouts added above, so adding a slot means adding its
        // id there too, or views.get(i) throws. Searching within each sub-layout is what lets all
        // three slots reuse the same child ids.
        for (int i = 0; i < 3; i++) {
            View view = views.get(i);
            icons.add((SimpleDraweeView) view.findViewById(R.id.sdv_app_icon));
            names.add((TextView) view.findViewById(R.id.txt_app_name));
            dnums.add((TextView) view.findViewById(R.id.txt_app_dnum));
            downloadButtons.add((CirculBtn) view.findViewById(R.id.cpb_download));
        }
    }
}
