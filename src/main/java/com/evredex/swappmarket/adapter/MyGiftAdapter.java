/*
 * Lists a user's gift codes grouped by app. Each GiftAppItem2 element becomes a header with the
 * app's icon, name and gift count, and each GiftBagItem becomes a gift row with name, content, CDK
 * and expiry. getItemViewType reads dataList while binding reads the base class's items, so both
 * must hold the list passed in. A header tap opens the app's detail page, a gift row tap opens the
 * gift detail, and the copy button puts the CDK on the clipboard.
 */
package com.evredex.swappmarket.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.GiftAppItem2;
import com.evredex.swappmarket.model.appinfo.GiftBagItem;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.GiftDeatilActivity;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ToastUtils;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter2  {
    private List<Object> dataList;
    private final int TYPE_NONE = -1;
    private final int TYPE_GIFT_TITLE = 1;
    private final int TYPE_GIFT_ITEM = 2;

    public MyGiftAdapter(Context context, List<Object> dataList) {
        super(context, dataList);
        this.dataList=dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch(viewType) {

            case TYPE_GIFT_TITLE:
                holder = new GiftAppViewHolder(inflateItemView(parent,R.layout.item_mygift_title));
                break;
            case TYPE_GIFT_ITEM:
                holder = new GiftItemViewHolder(inflateItemView(parent,R.layout.item_mygift_list));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Elements that are neither class give TYPE_NONE, which no case in onCreateViewHolder
        // handles, leaving the holder null.
        Object item = dataList.get(position);
        if( item instanceof GiftAppItem2){
            return TYPE_GIFT_TITLE;
        }else if(item instanceof GiftBagItem){
            return TYPE_GIFT_ITEM;
        }
        return TYPE_NONE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if( viewHolder instanceof  GiftAppViewHolder)
        {
            bindAppHeader((GiftAppViewHolder) viewHolder, (GiftAppItem2) items.get(position));
            // The divider is hidden only on the first row, so the top header has no line above it;
            // both branches set it because holders are recycled.
            if(position==0){
                ((GiftAppViewHolder) viewHolder).driverLine.setVisibility(View.GONE);
            }else{
                ((GiftAppViewHolder) viewHolder).driverLine.setVisibility(View.VISIBLE);
            }
        }
        if( viewHolder instanceof GiftItemViewHolder){
            bindGift((GiftItemViewHolder) viewHolder, (GiftBagItem) items.get(position));
        }
    }
    private void bindAppHeader(GiftAppViewHolder giftAppViewHolder,final GiftAppItem2 item){
        ImageUtil.loadSmallImage(giftAppViewHolder.appIcon,item.getIconUrl() );
        giftAppViewHolder.appName.setText(item.getAppName());
        giftAppViewHolder.countText.setText("  " + item.getGiftCount());
        giftAppViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.startByAppId(context,item.getAppId()+"",1);
            }
        });

    }

    private void bindGift(GiftItemViewHolder giftAppViewHolder,final GiftBagItem item){
        giftAppViewHolder.giftName.setText(item.getName());
        giftAppViewHolder.contentText.setText(item.getContent());
        // Visibility is set in both branches because a recycled holder may still carry the
        // previous gift's state.
        if(item.isExpireHidden()){
            giftAppViewHolder.expireText.setVisibility(View.GONE);
        }else{
            giftAppViewHolder.expireText.setVisibility(View.VISIBLE);
        }
        giftAppViewHolder.cdkText.setText(item.getCdk() + "");
        giftAppViewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // android.content.ClipboardManager.setText places the CDK as plain text on the
                // system clipboard, and a toast then confirms the copy.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(item.getCdk() + ""); //将内容放入粘贴管理器,在那个包里面也能粘贴啦
                ToastUtils.showToast("复制成功");
            }
        });
        // itemView here is the holder's own LinearLayout field, which hides the ViewHolder field
        // of the same name but refers to the same root view.
        giftAppViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDeatilActivity.start(context,item.getGiftId());
            }
        });
    }


    /**
     * Header holder; rootView is the same view as itemView and receives the click that opens the
     * app detail.
     */
    class GiftAppViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView appIcon;
        TextView appName;
        TextView countText;
        View rootView;
        View driverLine;
        public GiftAppViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            driverLine=itemView.findViewById(R.id.my_gift_driver_line);
            appIcon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_app_icon);
            appName = (TextView) itemView.findViewById(R.id.tv_app_name);
            countText = (TextView) itemView.findViewById(R.id.tv_mygift_count);
        }
    }

    class GiftItemViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemView;
        TextView giftName;
        TextView expireText;
        TextView contentText;
        TextView cdkText;
        TextView copyButton;
        public GiftItemViewHolder(View itemView) {
            super(itemView);
            // Casting the root here means the root of item_mygift_list must be a LinearLayout, or
            // creating the holder throws ClassCastException.
            this.itemView = (LinearLayout) itemView;
            giftName = (TextView) itemView.findViewById(R.id.gift_name);
            expireText = (TextView) itemView.findViewById(R.id.tv_expire);
            contentText= (TextView) itemView.findViewById(R.id.tv_gift_content);
            cdkText = (TextView) itemView.findViewById(R.id.tv_cdk);
            copyButton = (TextView) itemView.findViewById(R.id.btn);
        }
    }
}
