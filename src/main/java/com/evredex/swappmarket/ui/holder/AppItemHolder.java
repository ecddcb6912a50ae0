/*
 * Caches the child views of one app row so a recycled row can be rebound without new lookups. The
 * constructor resolves every view once from the inflated root and exposes them as public fields
 * for binding code to fill.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;

public class AppItemHolder extends RecyclerView.ViewHolder{
    public SimpleDraweeView icon;
    public TextView name;
    public TextView dnum;
    public TextView size;
    public TextView introduce;
    public LinearLayout parentLayout;
    public CirculBtn downloadButton;
    public TextView downSpeed;//下载速度

    public AppItemHolder(View root) {
        super(root);
          // Each lookup returns null when the inflated layout lacks that id, and the cast fails if
          // the id names a view of another type.
          parentLayout = (LinearLayout) root.findViewById(R.id.find_list_parent_layout);
        icon = (SimpleDraweeView) root.findViewById(R.id.sdv_app_icon);
        downSpeed = (TextView) root.findViewById(R.id.down_speed);
        name = (TextView) root.findViewById(R.id.txt_app_name);
        dnum = (TextView) root.findViewById(R.id.txt_app_dnum);
        size = (TextView) root.findViewById(R.id.txt_app_size);
        introduce = (TextView) root.findViewById(R.id.txt_app_introduce);
        downloadButton = (CirculBtn) root.findViewById(R.id.cpb_download);
    }
}
