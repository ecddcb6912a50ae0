/*
 * Shows a list of app summaries in a RecyclerView, one vertical row per app with icon, name, a
 * combined download-count and size line, and a download button. getItemViewType gives every
 * non-null AppSummary the vertical type, onCreateViewHolder inflates that layout into an
 * AppHolder, and onBindViewHolder passes the row to bindApp. bindApp fills the views and makes the
 * whole row open the detail screen for the summary it shows.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppSummary;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;

import java.util.List;

public class AppListAdapter2 extends BaseAdapter2 {
    /**
     * Only TYPE_APP_VERTICAL gets a holder in onCreateViewHolder; this value is returned just when
     * the element is not an AppSummary, which for this list means null.
     */
    private final int TYPE_APP = -1;
    private final int TYPE_APP_VERTICAL = 22;

    /**
     * Keeps the list passed to the constructor; getItemViewType reads it, while onBindViewHolder
     * reads the inherited items.
     */
    private List<AppSummary> apps;

    public AppListAdapter2(Context context, List<AppSummary> items) {
        super(context, items);
        apps = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_APP_VERTICAL leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_APP_VERTICAL:
                holder = new AppHolder(inflateItemView(parent, R.layout.new_layout_app_vertical));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (apps.get(position) instanceof AppSummary) {
            return TYPE_APP_VERTICAL;
        }
        return TYPE_APP;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppHolder) {
            // The cast holds because AppHolder is only created for positions whose element is an
            // AppSummary.
            bindApp((AppHolder) holder, (AppSummary) items.get(position));
        }
    }

    private void bindApp(AppHolder holder, AppSummary appItem) {
        ImageUtil.loadSmallImage(holder.iconView, appItem.getIconUrl());
        holder.nameTxt.setText(appItem.getName());
        // The count and the size go into one TextView: the formatted count plus a fixed suffix,
        // then three spaces, then the formatted size.
        String dowdCount = FormatUtils.formatCount(appItem.getAppId()) + "次下载";
        String appSize = "   "+FormatUtils.formatFileSize(appItem.getAppSize());
        holder.downloadNumTxt.setText(dowdCount + appSize);
        // The listener is set again on every bind, so a recycled row opens the app it currently
        // shows rather than an earlier one.
        bindOpenClick(holder.root, context, appItem);
        holder.downloadBtn.bind(appItem);
    }

    /**
     * Static, so the listener captures only the context and the info it is given, not the adapter.
     */
    private static void bindOpenClick(View view, final Context context, final AppBaseInfo appBaseInfo) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailActivity.startByBaseInfo(context, appBaseInfo);
            }
        });
    }

    class AppHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public SimpleDraweeView iconView;
        public TextView nameTxt;
        public TextView downloadNumTxt;
        public CirculBtn downloadBtn;

        public AppHolder(View view) {
            super(view);
            // The layout's root view must be a LinearLayout for this cast to succeed.
            root = (LinearLayout)view;
            iconView = (SimpleDraweeView) view.findViewById(R.id.sdv_app_icon);
            nameTxt = (TextView) view.findViewById(R.id.txt_app_name);
            downloadNumTxt = (TextView) view.findViewById(R.id.txt_app_dnum);
            downloadBtn = (CirculBtn) view.findViewById(R.id.cpb_download);
        }
    }
}
