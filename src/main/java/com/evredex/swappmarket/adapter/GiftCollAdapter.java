/*
 * Lists one app's gift packs, one row per GiftCollItem, with name, content, a remaining-percentage
 * bar and a claim button. The constructor casts its context to GiftCollActivity. Each bind asks
 * that activity for its current state, and the state decides both the button's label and what a
 * tap on the button calls back into the activity. Tapping elsewhere on a row opens
 * GiftDeatilActivity for the pack's id.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.GiftCollItem;
import com.evredex.swappmarket.ui.activity.GiftCollActivity;
import com.evredex.swappmarket.ui.activity.GiftDeatilActivity;
import com.evredex.swappmarket.ui.widgets.GiftProLineImageView;
import com.evredex.swappmarket.utils.DimenUtil;

import java.util.List;

public class GiftCollAdapter extends BaseAdapter2 {

    private final int viewTypeNone = -1;

    private final int viewTypeGift = 1;

    private List<Object> rows;
    /**
     * Host screen taken from the constructor's context; the cast fails unless the adapter is
     * created with a GiftCollActivity.
     */
    private GiftCollActivity activity;

    public GiftCollAdapter(Context context, List<Object> values) {
        super(context, values);
        rows = values;
        activity = (GiftCollActivity) context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        // Only viewTypeGift has a layout here.
        switch (viewType) {
            case viewTypeGift:
                vh = new GiftCollHolder(inflateItemView(parent, R.layout.item_gift_coll));
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = rows.get(position);
        if (item instanceof GiftCollItem) {
            return viewTypeGift;
        }
        return viewTypeNone;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GiftCollHolder) {
            bindGift(((GiftCollHolder) holder), (GiftCollItem) items.get(position));
        }
    }

    private void bindGift(final GiftCollHolder holder, final GiftCollItem item) {
        //礼包名字
        holder.nameView.setText(item.getName());

        //礼包内容
        holder.contentView.setText(item.getContent());

        int progress = 0;

        // Integer percentage of packs left, rounded down: with 37 left of 120 it is 3700 / 120 =
        // 30, shown as 30%. A zero total or zero remaining keeps progress at 0, which also avoids
        // dividing by zero.
        if (item.getTotalCount() != 0 && item.getRemainCount() != 0) {
            progress = item.getRemainCount() * 100 / item.getTotalCount();
        }

        String remGift = "剩余" + progress + "%";

        holder.remainView.setText(remGift);
        // The bar is given its full width as 178 dp converted to pixels, along with the
        // percentage.
        holder.progressView.setProgress(progress, DimenUtil.dpToPx(178.0F));

        //点击礼包进入详情
        final int id = item.getId();
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDeatilActivity.start(context, id);
            }
        });
        //领取按钮
        final int state = activity.getState();

        //点击领取改变按钮状态
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button shows the claimed or all-gone label, so this
                // check depends on exactly the strings set further down.
                if (holder.buttonView.getText().toString().equals("已领取")||
                        holder.buttonView.getText().toString().equals("已领完")){
                    return;
                }else {
                    // state was read once when the row was bound, so a tap acts on that value.
                    // State 0 claims this pack, 1 goes to login and 2 starts a download task,
                    // matching the labels set below; any other value does nothing.
                    if (state == 0) {
                        activity.addToDownload(item);
                    }else if (state == 1) {
                        activity.goLogin();
                    }else if (state == 2) {
                        activity.addDownloadTask();
                    }
                }
            }
        });

        //按钮状态初始化
        holder.buttonView.setBackgroundDrawable(null);

        // Claimed takes precedence over sold out, and only an unclaimed pack with some left
        // depends on the activity state. Only state 0 sets a background, which is why the
        // background is cleared first for recycled rows.
        if (item.isReceived()){
            //已领取
            holder.buttonView.setText("已领取");
            holder.buttonView.setTextColor(context.getResources().getColor(R.color.text_color_grey6));
        } else {
            //是否领取完
            if (item.getRemainCount() == 0) {
                holder.buttonView.setText("已领完");
                holder.buttonView.setTextColor(context.getResources().getColor(R.color.text_color_grey6));
            } else {
                if (state == 0) {
                    //未领取
                    holder.buttonView.setText("领取");
                    holder.buttonView.setTextColor(context.getResources().getColor(R.color.text_color_white));
                    holder.buttonView.setBackgroundResource(R.drawable.btn_download_state_selector);
                } else if (state == 1) {
                    //未登录
                    holder.buttonView.setText("未登录");
                    holder.buttonView.setTextColor(context.getResources().getColor(R.color.txt_color_selector));
                } else if (state == 2) {
                    //未安装
                    holder.buttonView.setText("未安装");
                    holder.buttonView.setTextColor(context.getResources().getColor(R.color.txt_color_selector));
                }
            }
        }
    }

    class GiftCollHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView nameView, contentView, remainView, buttonView;
        GiftProLineImageView progressView;

        public GiftCollHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rlayout_coll);
            nameView = (TextView) itemView.findViewById(R.id.tv_gift_name);
            progressView = (GiftProLineImageView) itemView.findViewById(R.id.gift_pro_line);
            remainView = (TextView) itemView.findViewById(R.id.gift_remain);
            contentView = (TextView) itemView.findViewById(R.id.tv_gift_content);
            buttonView = (TextView) itemView.findViewById(R.id.gift_btn);
        }
    }
}
