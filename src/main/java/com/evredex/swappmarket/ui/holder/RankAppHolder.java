/*
 * Caches the views of one ranked app row. It has the same icon, name, count, size, intro, speed
 * and download button as a plain app row, plus a rank number text, a rank icon and the layout
 * around that icon. All lookups happen once in the constructor, so rebinding the recycled row only
 * updates the fields.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;

public class RankAppHolder extends RecyclerView.ViewHolder{
    public SimpleDraweeView icon;
    public TextView name;
    public TextView dnum;
    public TextView size;
    public TextView introduce;
    public TextView rank;//排行榜序号
    public TextView downSpeed;//下载速度
    public LinearLayout parentLayout;
    public ImageView rankTip;//排行榜序号Icon
    public CirculBtn downloadButton;
    public LinearLayout rankTipLayout;

    public RankAppHolder(View root) {
        super(root);
        rankTip= (ImageView) root.findViewById(R.id.rank_tip);
        parentLayout = (LinearLayout) root.findViewById(R.id.find_list_parent_layout);
        icon = (SimpleDraweeView) root.findViewById(R.id.sdv_app_icon);

        downSpeed= (TextView) root.findViewById(R.id.down_speed);

        rank= (TextView) root.findViewById(R.id.txt_rank);
        // rankTip and rankTipLayout are separate fields, so binding code can change the icon and
        // its surrounding layout independently of the rank text.
        rankTipLayout= (LinearLayout) root.findViewById(R.id.rank_tip_layout);
        name = (TextView) root.findViewById(R.id.txt_app_name);
        dnum = (TextView) root.findViewById(R.id.txt_app_dnum);
        size = (TextView) root.findViewById(R.id.txt_app_size);
        introduce = (TextView) root.findViewById(R.id.txt_app_introduce);
        downloadButton = (CirculBtn) root.findViewById(R.id.cpb_download);
    }
}
