/*
 * Feeds a RecyclerView from a mixed list held by BaseAdapter2: AppListHolder entries become
 * rank-group cards showing up to three apps, AppDetailItem entries become single ranked app rows,
 * and an item whose toString is "loading" becomes a footer. getItemViewType picks the row type
 * from the item's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * routes each holder to bindRankItem or bindAppItem. The footer gets no binding. The showHeader
 * flag, set through setShowHeader, is read at bind time by both bind methods. It decides whether
 * group titles show and whether top-three app rows get a badge instead of a number.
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
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.model.appinfo.AppListHolder;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.holder.EmptyHolder;
import com.evredex.swappmarket.ui.holder.RankAppHolder;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序排名适配器
 */
public class RankAdapter extends BaseAdapter2 {
    private final int TYPE_RANK = 0; // 排名头
    private final int TYPE_APP = 1; // 应用
    private final int TYPE_LOADING = 2;//尾部

    private boolean showHeader = false;
    /**
     * Badge backgrounds for ranks 1, 2 and 3, indexed by rank minus one in bindAppItem.
     */
    private int[] rankIcons;
    private Context adapterContext;

    public RankAdapter(Context context, List<Object> objects) {
        super(context, objects);

        rankIcons = new int[]{R.mipmap.ic_rank_big1, R.mipmap.ic_rank_big2, R.mipmap.ic_rank_big3};

        this.adapterContext = context;
    }

    //类型的取得不做验证，使用时注意界面显示顺序
    @Override
    public int getItemViewType(int position) {
        // Class checks run before the toString test, so rank groups and app items never reach it;
        // anything matching none of the three cases falls through to -1.
        Object item = items.get(position);

        if (item instanceof AppListHolder) {
            return TYPE_RANK;
        }

        if (item instanceof AppDetailItem) {
            return TYPE_APP;
        }

        if (item.toString().equals("loading")) {
            return TYPE_LOADING;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_RANK:
                holder = new RankHolder(inflateItemView(parent, R.layout.item_rank));
                break;
            case TYPE_APP:
                holder = new RankAppHolder(inflateItemView(parent, R.layout.item_rank_list_app));
                break;
            case TYPE_LOADING:
                holder = new EmptyHolder(inflateItemView(parent, R.layout.item_foot_loading));
                break;
        }

        return holder;
    }

    /**
     * Together these remember the adapter position of the first rank group ever bound, and
     * bindRankItem hides the divider only on that group. They are set once and never reset, so a
     * replaced list keeps the old position.
     */
    private boolean firstLoad = true;
    private int firstPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Only app rows and rank groups are bound; the loading footer's EmptyHolder stays as
        // inflated.
        if (viewHolder instanceof RankAppHolder) {
            bindAppItem((RankAppHolder) viewHolder, (AppDetailItem) items.get(position));

        }

        if (viewHolder instanceof RankHolder) {
            bindRankItem((RankHolder) viewHolder, position);
        }
    }

    private void bindRankItem(RankHolder holder, final int position) {
        if (firstLoad) {
            firstPosition = position;
            firstLoad = false;
        }
        AppListHolder rankGroup = (AppListHolder) items.get(position);

        if (showHeader) {
            holder.rankLayout.setVisibility(View.VISIBLE);
        } else {
            holder.rankLayout.setVisibility(View.GONE);
        }

        final List<AppDetailItem> list = rankGroup.getApps();

        // All three slots are first set INVISIBLE, which keeps their space, so a recycled holder
        // drops apps from its previous group. For example, a group of two apps shows slots 0 and 1
        // and leaves slot 2 blank but still laid out.
        for (int i = 0; i < 3; i++) {
            holder.itemLayouts.get(i).setVisibility(View.INVISIBLE);
        }

        // Slot i takes the i-th app, matching the order in which RankHolder added its views.
        for (int i = 0; i < list.size(); i++) {
            holder.itemLayouts.get(i).setVisibility(View.VISIBLE);
            final AppDetailItem app = list.get(i);
            holder.names.get(i).setText(app.getName());
            ImageUtil.loadSmallImage(holder.icons.get(i), app.getLogo());
            holder.buttons.get(i).bind(app);

            // The listener captures this slot's app, so each slot opens its own detail page.
            holder.itemLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.startByBaseInfo(adapterContext, app);
                }
            });
        }

        if (showHeader) {
            holder.titleView.setText(rankGroup.getTitle());
            holder.titleView.setVisibility(View.VISIBLE);

            // The divider separates stacked groups, and only the group at firstPosition hides it.
            if (position == firstPosition) {
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }

        } else {
            holder.titleView.setVisibility(View.GONE);
        }

    }

    private void bindAppItem(RankAppHolder holder, final AppDetailItem app) {
        ImageUtil.loadSmallImage(holder.icon, app.getLogo());
        holder.name.setText(app.getName());
        holder.dnum.setText(FormatUtils.formatCount(app.getAppId()) + "次下载");
        holder.size.setText(FormatUtils.formatFileSize(app.getAppSize()));
        holder.downloadButton.bindWithSpeed(app, holder.downSpeed);
        holder.introduce.setText(app.getIntro());
        // getProgress is shown as the rank number and also picks the badge below.
        holder.rank.setText(app.getProgress() + "");

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.startByBaseInfo(adapterContext, app);
            }
        });

        // Without headers, ranks 1 to 3 swap the number for a badge. For example, progress 2 hides
        // the number and uses rankIcons[1], ic_rank_big2. Rank 4 or above, or any rank while
        // headers are on, shows the number text.
        if (app.getProgress() < 4 && !showHeader) {
            holder.rank.setVisibility(View.GONE);
            holder.rankTipLayout.setVisibility(View.VISIBLE);
            holder.rankTip.setBackgroundResource(rankIcons[app.getProgress() - 1]);
        } else {
            holder.rank.setVisibility(View.VISIBLE);
            holder.rankTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only changes the flag read by the bind methods and does not notify the adapter, so rows
     * already on screen keep their old look until they are rebound.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }


    /**
     * Holds one rank-group card. The four lists are parallel, with index 0 to 2 being slots 1 to
     * 3, so each list's add order must follow the same slot order of layout ids.
     */
    class RankHolder extends RecyclerView.ViewHolder {
        List<LinearLayout> itemLayouts = new ArrayList<>();
        List<SimpleDraweeView> icons = new ArrayList<>();
        List<TextView> names = new ArrayList<>();
        List<CirculBtn> buttons = new ArrayList<>();
        LinearLayout rankLayout;
        TextView titleView;
        View divider;

        public RankHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.driverline_rank);
            rankLayout = (LinearLayout) itemView.findViewById(R.id.item_rank_layout);
            titleView = (TextView) itemView.findViewById(R.id.txt_rank_title);
            icons.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_app_icon1));
            icons.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_app_icon2));
            icons.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_app_icon3));
            names.add((TextView) itemView.findViewById(R.id.txt_app_name1));
            names.add((TextView) itemView.findViewById(R.id.txt_app_name2));
            names.add((TextView) itemView.findViewById(R.id.txt_app_name3));
            buttons.add((CirculBtn) itemView.findViewById(R.id.cir_btn1));
            buttons.add((CirculBtn) itemView.findViewById(R.id.cir_btn2));
            buttons.add((CirculBtn) itemView.findViewById(R.id.cir_btn3));
            itemLayouts.add((LinearLayout) itemView.findViewById(R.id.llayout_rank1));
            itemLayouts.add((LinearLayout) itemView.findViewById(R.id.llayout_rank2));
            itemLayouts.add((LinearLayout) itemView.findViewById(R.id.llayout_rank3));
        }
    }

}
