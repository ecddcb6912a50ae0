/*
 * Shows apps grouped under titles: String items become title rows and AppDetailItem items become
 * app rows in AppItemHolder with the list layout. getItemViewType picks the type by class,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder sends each holder to
 * bindTitle or bindListApp. App rows show icon, name, download count, size and intro, bind the
 * download button with its speed view, and open the detail screen on tap.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.holder.AppItemHolder;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;

import java.util.List;

public class MustInstalAdapter extends BaseAdapter2 {

    private final int TYPE_APP = 1;
    private final int TYPE_TITLE = 2;

    public MustInstalAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof AppDetailItem) {
            return TYPE_APP;
        } else if (item instanceof String) {
            return TYPE_TITLE;
        }
        // Any other item class gets -1, for which onCreateViewHolder returns null.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_APP) {
            return new AppItemHolder(inflateItemView(parent, R.layout.item_find_list_app));
        } else if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflateItemView(parent, R.layout.item_must_instal_title));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppItemHolder) {
            bindListApp((AppItemHolder) holder, position);
        }
        // Two separate checks; a holder matches at most one, since the classes differ.
        if (holder instanceof TitleHolder) {
            bindTitle((TitleHolder) holder, position);
        }
    }

    private void bindTitle(TitleHolder holder, int position) {
        // The cast holds because TitleHolder is only created for String items.
        String title = (String) items.get(position);
        holder.titleTxt.setText(title);
    }

    private void bindListApp(AppItemHolder holder, int position) {
        final AppDetailItem item = (AppDetailItem) items.get(position);

        String url = item.getIconUrl();
        ImageUtil.loadSmallImage(holder.icon, url);
        holder.name.setText(item.getName());
        // The count is formatted and given a fixed suffix; size goes to its own TextView.
        String dowdCount = FormatUtils.formatCount(item.getAppId()) + "次下载";
        holder.dnum.setText(dowdCount);
        String appSize = FormatUtils.formatFileSize(item.getAppSize());
        holder.size.setText(appSize);
        holder.introduce.setText(item.getIntro());
        // The speed view is passed along so the button can update it as it downloads.
        holder.downloadButton.bindWithSpeed(item, holder.downSpeed);

        // Set again on every bind, so a reused row opens the item it currently shows.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.startByBaseInfo(context, item);
            }
        });
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        private TextView titleTxt;

        public TitleHolder(View itemView) {
            super(itemView);

            titleTxt = (TextView) itemView.findViewById(R.id.tv_must_instal_title);
        }
    }
}
