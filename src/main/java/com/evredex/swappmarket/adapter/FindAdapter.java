package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppSummary;
import com.evredex.swappmarket.model.appinfo.AppTitleData;
import com.evredex.swappmarket.model.appinfo.CategoryResult;
import com.evredex.swappmarket.model.appinfo.DriverTitleData;
import com.evredex.swappmarket.model.appinfo.ImageOpenInfo;
import com.evredex.swappmarket.model.appinfo.SectionList;
import com.evredex.swappmarket.ui.holder.AppItemHolder;
import com.evredex.swappmarket.ui.holder.AppListHolder;
import com.evredex.swappmarket.ui.holder.BannerHolder;
import com.evredex.swappmarket.ui.holder.BgAppListHolder;
import com.evredex.swappmarket.ui.holder.EmptyHolder;
import com.evredex.swappmarket.ui.holder.MustInstallTitleHolder;
import com.evredex.swappmarket.ui.holder.NestedListHolder;
import com.evredex.swappmarket.ui.holder.TipHolder;
import com.evredex.swappmarket.utils.ListItemBinder;

import java.util.List;

/**
 * 发现页面，包含 轮播图 标题 应用列表 三个推荐应用 横向应用列表
 */
public class FindAdapter extends BaseAdapter2 {

    /**
     * Returned by getItemViewType when the item matches none of the known classes.
     * onCreateViewHolder has no case for it.
     */
    private final int TYPE_INVALID = -1;
    private final int TYPE_FOOT = 50;
    private final int TYPE_BANNER = 1;
    private final int TYPE_TITLE = 2;
    private final int TYPE_THREE_APP = 11;
    private final int TYPE_LIST_APP = 12;
    private final int TYPE_HORIZONTAL = 13;
    private final int TYPE_THREE_APP_BG = 14;
    private final int TYPE_DRIVER_TITLE = 15;


    public FindAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    /**
     * Maps each view type to one holder class and layout. A type without a case yields a null
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BANNER: {
                holder = new BannerHolder(inflateItemView(parent, R.layout.item_find_banner));
                break;
            }

            case TYPE_TITLE:
                holder = new TipHolder(inflateItemView(parent, R.layout.item_find_title));
                break;
            case TYPE_THREE_APP:
                holder = new AppListHolder(inflateItemView(parent, R.layout.item_find_three_app_horizontal));
                break;
            case TYPE_LIST_APP:
                holder = new AppItemHolder(inflateItemView(parent, R.layout.item_find_list_app));
                break;
            case TYPE_HORIZONTAL:
                holder = new NestedListHolder(inflateItemView(parent, R.layout.new_item_find_horscroll));
                break;
            case TYPE_THREE_APP_BG:
                holder = new BgAppListHolder(inflateItemView(parent, R.layout.item_find_three_app_bg_horizontal));
                break;
            case TYPE_DRIVER_TITLE:
                holder = new MustInstallTitleHolder(inflateItemView(parent, R.layout.item_must_instal_driver_title));
                break;
            // The loading footer gets an EmptyHolder, and onBindViewHolder never binds it.
            case TYPE_FOOT:
                holder = new EmptyHolder(inflateItemView(parent, R.layout.item_foot_loading));
                break;

        }
        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_INVALID;
        Object item = items.get(position);

        if (item instanceof SectionList) {
            // A section of three or fewer apps uses the fixed three-app row; four or more use the
            // horizontal scroll list. For example, 3 gives TYPE_THREE_APP and 4 gives
            // TYPE_HORIZONTAL. Both types take a SectionList.
            viewType = ((SectionList) item).getSections().size() <= 3 ? TYPE_THREE_APP : TYPE_HORIZONTAL;
        } else if (item instanceof ImageOpenInfo) {
            viewType = TYPE_BANNER;

        } else if (item instanceof AppSummary) {
            viewType = TYPE_LIST_APP;
        } else if (item instanceof CategoryResult) {
            viewType = TYPE_THREE_APP_BG;
        } else if (item instanceof AppTitleData) {
            viewType = TYPE_TITLE;
        } else if ((item.toString().equals("loading"))) {
            viewType = TYPE_FOOT;
        } else if (item instanceof DriverTitleData) {
            viewType = TYPE_DRIVER_TITLE;
        }


        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by view type. Each cast of items.get(position) relies
        // on getItemViewType having chosen the holder for that item's class.
        if (holder instanceof AppListHolder) {
            ListItemBinder.bindTripleDetails((AppListHolder) holder, (SectionList) items.get(position), context);
        } else if (holder instanceof BannerHolder) {
            ListItemBinder.bindBanner((BannerHolder) holder, (ImageOpenInfo) items.get(position), context);
            // The first row hides its divider so the list does not open with a separator. Every
            // other position shows it again, because recycled holders keep the old visibility.
            if (position == 0) {
                ((BannerHolder) holder).bannerDriver.setVisibility(View.GONE);
            } else {
                ((BannerHolder) holder).bannerDriver.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof AppItemHolder) {
            ListItemBinder.bindAppItem((AppItemHolder) holder, (AppSummary) items.get(position), context);
        } else if (holder instanceof BgAppListHolder) {
            ListItemBinder.bindTripleItems((BgAppListHolder) holder, (CategoryResult) items.get(position), context);
        } else if (holder instanceof NestedListHolder) {
            ListItemBinder.bindHorizontalList((NestedListHolder) holder, (SectionList) items.get(position), context);
        } else if (holder instanceof TipHolder) {
            ListItemBinder.bindLabel((TipHolder) holder, (AppTitleData) items.get(position), context);
            // Same first-row divider rule as the banner, applied to title rows.
            if (position == 0) {
                ((TipHolder) holder).driver.setVisibility(View.GONE);
            } else {
                ((TipHolder) holder).driver.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof MustInstallTitleHolder) {
            ListItemBinder.bindTextItem((MustInstallTitleHolder) holder, (DriverTitleData) items.get(position), context);
        }
    }


}
