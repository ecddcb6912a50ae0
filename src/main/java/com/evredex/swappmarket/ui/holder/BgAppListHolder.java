/*
 * Caches a three-app row drawn on a background. It is built like the plain three-app holder, but
 * each slot has an id text and a BgCirculBtn button. The lists are filled in slot order, so icons,
 * names, idInfos and downloadButtons at the same index belong to one layout.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.widgets.circulbtn.BgCirculBtn;

import java.util.ArrayList;
import java.util.List;

public class BgAppListHolder extends RecyclerView.ViewHolder {
    public List<SimpleDraweeView> icons;
    public List<TextView> names;
    public List<TextView> idInfos;
    public List<BgCirculBtn> downloadButtons;
    public List<LinearLayout> layouts;

    public BgAppListHolder(View root) {
        super(root);
        icons = new ArrayList<>();
        names = new ArrayList<>();
        idInfos = new ArrayList<>();
        downloadButtons = new ArrayList<>();

        layouts = new ArrayList<>();
        layouts.add((LinearLayout) root.findViewById(R.id.ind_app_hor_bg_layout1));
        layouts.add((LinearLayout) root.findViewById(R.id.ind_app_hor_bg_layout2));
        layouts.add((LinearLayout) root.findViewById(R.id.ind_app_hor_bg_layout3));
        // The loop count must equal the three layouts added above. Each lookup is scoped to its
        // own layout because all slots share the same child ids.
        for (int i = 0; i < 3; i++) {
            LinearLayout layout = layouts.get(i);
            icons.add((SimpleDraweeView) layout.findViewById(R.id.sdv_app_icon));
            names.add((TextView) layout.findViewById(R.id.txt_app_name));
            idInfos.add((TextView) layout.findViewById(R.id.txt_id_info));
            downloadButtons.add((BgCirculBtn) layout.findViewById(R.id.cpb_download));
        }
    }
}
