/*
 * Feeds a RecyclerView from one mixed list of objects and picks a row layout by each element's
 * runtime type. A GiftAppItem becomes a full-width gift row, and an AppGiftBagList becomes a row
 * of up to three gift cells. An element whose toString is "loading" becomes a footer, and any
 * other String becomes a section title. getItemViewType classifies an element, onCreateViewHolder
 * inflates the matching holder and onBindViewHolder fills it, so all three must agree on the type
 * codes. Tapping a gift row or cell opens GiftCollActivity for that app id, which needs the
 * adapter's context to be an Activity.
 */
package com.evredex.swappmarket.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppGiftBagList;
import com.evredex.swappmarket.model.appinfo.GiftAppItem;
import com.evredex.swappmarket.ui.activity.GiftCollActivity;
import com.evredex.swappmarket.ui.holder.EmptyHolder;
import com.evredex.swappmarket.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter2 {

    /**
     * Type codes shared by getItemViewType and onCreateViewHolder; viewTypeNone marks an element
     * that matches none of the known kinds.
     */
    private final int viewTypeNone = -1;
    private final int viewTypeTitle = 1;
    private final int viewTypeGiftList = 2;
    private final int viewTypeGiftRow = 3;
    private final int viewTypeLoading = 4;

    /**
     * Keeps the list given to the constructor; getItemViewType reads element types from it, while
     * the bind methods read from the base class's items.
     */
    private List<Object> rows;

    public GiftAdapter(Context context, List<Object> values) {
        super(context, values);
        rows = values;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case viewTypeTitle:
                vh = new GiftTitleHolder(inflateItemView(parent, R.layout.item_gift_title));
                break;
            case viewTypeGiftList:
                vh = new GiftItemHolder(inflateItemView(parent, R.layout.item_gift_list));
                break;
            case viewTypeGiftRow:
                vh = new GiftHorHolder(inflateItemView(parent, R.layout.item_gift_three_app_horizontal));
                break;
            case viewTypeLoading:
                vh = new EmptyHolder(inflateItemView(parent, R.layout.item_foot_loading));
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = rows.get(position);
        if (item instanceof GiftAppItem) {
            return viewTypeGiftList;
        } else if (item instanceof AppGiftBagList) {
            return viewTypeGiftRow;
        } else if (item.toString().equals("loading")) {
            return viewTypeLoading;
        } else if (item instanceof String) {
            return viewTypeTitle;
        }
        return viewTypeNone;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GiftTitleHolder) {
            // The first title hides its divider and every later title shows it; both branches set
            // visibility because a recycled holder may still carry the other state.
            if (position == 0) {
                ((GiftTitleHolder) holder).dividerView.setVisibility(View.GONE);
            }else {
                ((GiftTitleHolder) holder).dividerView.setVisibility(View.VISIBLE);
            }
            bindTitle(((GiftTitleHolder) holder), position);
        } else if (holder instanceof GiftItemHolder) {
            bindGiftList(((GiftItemHolder) holder), (GiftAppItem) items.get(position));
        } else if (holder instanceof GiftHorHolder) {
            bindGiftRow(((GiftHorHolder) holder), (AppGiftBagList) items.get(position));
        }
    }

    private void bindTitle(GiftTitleHolder holder, int position) {
        String item = (String) items.get(position);

        String title = "" + item;
        holder.titleView.setText(title);

        // Only the three known title strings load matching left and right icons; any other title
        // leaves the icon views as they already were.
        switch (title) {
            case "热门推荐":
                ImageUtil.loadResourceImage(holder.leftIcon, R.mipmap.ic_gift_commend_hot);
                ImageUtil.loadResourceImage(holder.rightIcon, R.mipmap.ic_gift_commend_hot);
                break;
            case "已装游戏":
                ImageUtil.loadResourceImage(holder.leftIcon, R.mipmap.ic_gift_commend_instal);
                ImageUtil.loadResourceImage(holder.rightIcon, R.mipmap.ic_gift_commend_instal);
                break;
            case "全部礼包":
                ImageUtil.loadResourceImage(holder.leftIcon, R.mipmap.ic_gift_commend_all);
                ImageUtil.loadResourceImage(holder.rightIcon, R.mipmap.ic_gift_commend_all);
                break;
        }
    }

    /**
     * 绑定礼包信息
     */
    private void bindGiftList(GiftItemHolder holder, final GiftAppItem item) {
        ImageUtil.loadSmallImage(holder.icon, item.getIconUrl());
        holder.nameView.setText(item.getAppName());
        //礼包数量
        String giftNum = "" + item.getGiftCount();
        holder.giftNumView.setText(giftNum);
        //领取数量
        String getNum = item.getReceivedCount() + "人已领取";
        holder.getNumView.setText(getNum);
        //礼包描述
        holder.introduceView.setText(item.getIntroduce());
        //跳转详情
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gift collection screen for this app's id; the cast requires the
                // adapter to be built with an Activity context.
                GiftCollActivity.start((Activity) context,item.getAppId());
            }
        });
    }

    /**
     * 绑定3个一行的推荐礼包
     */
    private void bindGiftRow(GiftHorHolder holder, AppGiftBagList item) {
        //先把所有控件都设为不可见
        for (int i = 0; i < 3; i++) {
            // All three cells are hidden first, so a recycled holder doesn't keep showing cells
            // from a longer previous row.
            holder.layouts.get(i).setVisibility(View.INVISIBLE);
        }
        //设置有数据的
        for (int i = 0; i < item.size2() && i < 3; i++) {
            // The loop stops at the smaller of size2() and 3; with size2() of 2, cells 0 and 1 are
            // filled and cell 2 stays INVISIBLE, which still keeps its space in the row.
            final GiftAppItem giftAppItem = item.getItems().get(i);

            ImageUtil.loadSmallImage(holder.icons.get(i), giftAppItem.getIconUrl());

            holder.nameViews.get(i).setText(giftAppItem.getAppName());

            String giftNum = "" + giftAppItem.getGiftCount();
            holder.countViews.get(i).setText(giftNum);
            String getNum = giftAppItem.getReceivedCount() + "人已领取";
            holder.receiveViews.get(i).setText(getNum);
            // A cell is made visible only after its icon, texts and counts are set.
            holder.layouts.get(i).setVisibility(View.VISIBLE);
            //跳转详情
            holder.layouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftCollActivity.start((Activity)context,giftAppItem.getAppId());
                }
            });
        }
    }


    class GiftHorHolder extends RecyclerView.ViewHolder {
        /**
         * Five parallel lists with one entry per cell, so index i in every list refers to the same
         * one of the three cells.
         */
        private List<ViewGroup> layouts = new ArrayList<>();
        private List<SimpleDraweeView> icons = new ArrayList<>();
        private List<TextView> nameViews = new ArrayList<>();
        private List<TextView> countViews = new ArrayList<>();
        private List<TextView> receiveViews = new ArrayList<>();

        public GiftHorHolder(View itemView) {
            super(itemView);
            layouts.add(((ViewGroup) itemView.findViewById(R.id.ind_gift_hor_layout1)));
            layouts.add(((ViewGroup) itemView.findViewById(R.id.ind_gift_hor_layout2)));
            layouts.add(((ViewGroup) itemView.findViewById(R.id.ind_gift_hor_layout3)));
            // Each cell's child views are looked up inside its own layout, because the three cells
            // reuse the same child ids.
            for (int i = 0; i < layouts.size(); i++) {
                icons.add(((SimpleDraweeView) layouts.get(i).findViewById(R.id.sdv_app_icon)));
                nameViews.add(((TextView) layouts.get(i).findViewById(R.id.txt_app_name)));
                countViews.add(((TextView) layouts.get(i).findViewById(R.id.txt_gift_count)));
                receiveViews.add(((TextView) layouts.get(i).findViewById(R.id.txt_get_count)));
            }
        }
    }

    class GiftItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView nameView, giftNumView, getNumView, introduceView;
        LinearLayout container;

        public GiftItemHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.txt_app_name);
            giftNumView = (TextView) itemView.findViewById(R.id.txt_gift_num);
            getNumView = (TextView) itemView.findViewById(R.id.txt_get_num);
            introduceView = (TextView) itemView.findViewById(R.id.txt_app_introduce);
            // The whole item view is the click target and is cast to LinearLayout, so the layout's
            // root must be one.
            container = (LinearLayout) itemView;
        }
    }

    class GiftTitleHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView leftIcon, rightIcon;
        TextView titleView;
        View dividerView;

        public GiftTitleHolder(View titleView) {
            super(titleView);
            dividerView = titleView.findViewById(R.id.driver_line);
            this.titleView = (TextView) titleView.findViewById(R.id.txt_must_instal_title);
            leftIcon = (SimpleDraweeView) titleView.findViewById(R.id.sdv_left);
            rightIcon = (SimpleDraweeView) titleView.findViewById(R.id.sdv_right);
        }
    }
}
