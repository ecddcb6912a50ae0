package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.holder.AppItemHolder;
import com.evredex.swappmarket.ui.holder.EmptyHolder;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;

import java.util.List;

public class AppListAdapter extends BaseAdapter2 {

    private final int TYPE_APP = 1;
    private final int TYPE_FOOT = 50;

    public AppListAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an AppDetailItem is treated as the loading footer, so the
        // placeholder needs no particular class.
        return items.get(position) instanceof AppDetailItem ? TYPE_APP : TYPE_FOOT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_APP ? new AppItemHolder(inflateItemView(parent, R.layout.item_find_list_app)) :
                new EmptyHolder(inflateItemView(parent, R.layout.item_foot_loading));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders carry no data and are left unbound.
        if (holder instanceof AppItemHolder) {
            bindAppItem((AppItemHolder) holder, position);
        }

    }


    private void bindAppItem(final AppItemHolder holder, final int position) {
        // Final so the click listener below captures the item of this bind and not a later one.
        final AppDetailItem item = (AppDetailItem) items.get(position);
        String url = item.getIconUrl();
        ImageUtil.loadSmallImage(holder.icon, url);
        holder.name.setText(item.getName());
        holder.dnum.setText(FormatUtils.formatCount(item.getAppId()) + "\u6b21\u4e0b\u8f7d");
        holder.size.setText(FormatUtils.formatFileSize(item.getAppSize()));
        holder.introduce.setText(item.getIntro());

        // Rebinds the download button to the current item and speed view on every reuse of the
        // holder.
        holder.downloadButton.bindWithSpeed(item, holder.downSpeed);

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.startByBaseInfo(context, item);
            }
        });
    }




}
