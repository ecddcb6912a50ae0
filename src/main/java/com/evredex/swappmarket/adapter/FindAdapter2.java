/*
 * Builds a mixed feed from a List<Object>: getItemViewType maps each item to a view type by its
 * class, or by its toString text for two marker entries, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder dispatches by holder class. Items shown by the three nested holders
 * (banner carousel, navigation tiles, update card) are bound by this class; all others go to
 * ListItemBinder. Banner images and navigation tiles start other activities and log through
 * EventLogger. The update card can remove itself from items and then asks the FindFragment to
 * refresh the user avatar. Several paths cast the context to Activity or IndexActivity, so those
 * paths need an activity context.
 */
package com.evredex.swappmarket.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.AppSummary;
import com.evredex.swappmarket.model.appinfo.AppTitleData;
import com.evredex.swappmarket.model.appinfo.CategoryResult;
import com.evredex.swappmarket.model.appinfo.DriverTitleData;
import com.evredex.swappmarket.model.appinfo.ImageList;
import com.evredex.swappmarket.model.appinfo.ImageOpenInfo;
import com.evredex.swappmarket.model.appinfo.SearchResult;
import com.evredex.swappmarket.model.appinfo.SectionList;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.activity.BannerH5Activity;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.GiftActivity;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.activity.MustInstalActivity;
import com.evredex.swappmarket.ui.activity.SameCityActivity;
import com.evredex.swappmarket.ui.activity.SubjectActivity;
import com.evredex.swappmarket.ui.activity.SubjectDetailActivity;
import com.evredex.swappmarket.ui.activity.TypeActivity;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.game.FindFragment;
import com.evredex.swappmarket.ui.holder.AppItemHolder;
import com.evredex.swappmarket.ui.holder.AppListHolder;
import com.evredex.swappmarket.ui.holder.BgAppListHolder;
import com.evredex.swappmarket.ui.holder.EmptyHolder;
import com.evredex.swappmarket.ui.holder.MustInstallTitleHolder;
import com.evredex.swappmarket.ui.holder.NestedListHolder;
import com.evredex.swappmarket.ui.holder.TipHolder;
import com.evredex.swappmarket.ui.widgets.cycleview.CycleBanner;
import com.evredex.swappmarket.ui.widgets.cycleview.TouchViewPager;
import com.evredex.swappmarket.utils.CacheHelper;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ListItemBinder;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swmarket.greendao.UpgradeAppEntity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class FindAdapter2 extends BaseAdapter2 {

    //项目布局
    private final int TYPE_NONE = -1;
    /**
     * Types for the top of the feed, each bound by a nested holder of this class.
     */
    private final int TYPE_BANNER = 1;
    private final int TYPE_NAV = 2;
    private final int TYPE_UPDATE = 3;

    /**
     * Types for feed sections, bound through ListItemBinder.
     */
    private final int TYPE_BANNER_ITEM = 10;
    private final int TYPE_TITLE = 11;
    private final int TYPE_THREE_APP = 21;
    private final int TYPE_LIST_APP = 22;
    private final int TYPE_HOR_SCROLL = 23;
    private final int TYPE_THREE_APP_BG = 24;
    private final int TYPE_DRIVER_TITLE = 25;
    /**
     * Footer row shown while more content loads; it has an EmptyHolder and no bind step.
     */
    private final int TYPE_LOADING = 50;

    /**
     * Receives refreshUserAvatar after removeItem drops a row.
     */
    private FindFragment listener;

    /**
     * The list is handed to BaseAdapter2; bindings and removeItem use the inherited items.
     */
    public FindAdapter2(Context context, FindFragment listener, List<Object> items) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unmatched type, including TYPE_NONE, leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BANNER:
                holder = new BannerHolder(inflateItemView(parent, R.layout.layout_cycle_viewpager));
                break;
            case TYPE_NAV:
                holder = new NavHolder(inflateItemView(parent, R.layout.item_find_type_layout));
                break;
            case TYPE_UPDATE:
                holder = new UpdateHolder(inflateItemView(parent, R.layout.item_find_update_layout));
                break;
            case TYPE_BANNER_ITEM:
                // Fully qualified because the nested BannerHolder of this class shadows the shared
                // holder of the same simple name; the two are different classes.
                holder = new com.evredex.swappmarket.ui.holder.BannerHolder(inflateItemView(parent, R.layout.item_find_banner));
                break;
            case TYPE_TITLE:
                holder = new TipHolder(inflateItemView(parent, R.layout.item_find_title));
                break;
            case TYPE_THREE_APP:
                holder = new AppListHolder(inflateItemView(parent, R.layout.item_find_three_app_horizontal));
                break;
            case TYPE_LIST_APP:
                holder = new AppItemHolder(inflateItemView(parent, R.layout.item_find_list_app));
                break;
            case TYPE_HOR_SCROLL:
                holder = new NestedListHolder(inflateItemView(parent, R.layout.new_item_find_horscroll));
                break;
            case TYPE_THREE_APP_BG:
                holder = new BgAppListHolder(inflateItemView(parent, R.layout.item_find_three_app_bg_horizontal));
                break;
            case TYPE_LOADING:
                holder = new EmptyHolder(inflateItemView(parent, R.layout.item_foot_loading));
                break;
            case TYPE_DRIVER_TITLE:
                holder = new MustInstallTitleHolder(inflateItemView(parent, R.layout.item_must_instal_driver_title));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_NONE;

        // The checks run in order and the toString tests are applied to every item not matched
        // above them, so each item must be non-null.
        Object item = items.get(position);

        if (item instanceof ImageList) {
            viewType = TYPE_BANNER;
        } else if (item.toString().equals("分类区域")) {
            viewType = TYPE_NAV;
        } else if (item instanceof SearchResult) {
            viewType = TYPE_UPDATE;
        } else if (item.toString().equals("loading")) {
            viewType = TYPE_LOADING;
        } else if (item instanceof SectionList) {
            SectionList model = (SectionList) item;
            // Up to three sections give the fixed three-app row, more give a horizontal scroller:
            // 3 sections give TYPE_THREE_APP, 4 give TYPE_HOR_SCROLL, and an empty list also gives
            // TYPE_THREE_APP.
            if (model.getSections().size() <= 3) {
                viewType = TYPE_THREE_APP;
            } else {
                viewType = TYPE_HOR_SCROLL;
            }
        } else if (item instanceof ImageOpenInfo) {
            viewType = TYPE_BANNER_ITEM;
        } else if (item instanceof AppSummary) {
            viewType = TYPE_LIST_APP;
        } else if (item instanceof CategoryResult) {
            viewType = TYPE_THREE_APP_BG;
        } else if (item instanceof AppTitleData) {
            viewType = TYPE_TITLE;
        } else if (item instanceof DriverTitleData){
            viewType = TYPE_DRIVER_TITLE;
        }
        // Stays TYPE_NONE when no case matches.
        return viewType;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on getItemViewType having chosen each holder from the item's class
        // at the same position.
        if (holder instanceof BannerHolder) {
            bindBanner((BannerHolder) holder, position);
        } else if (holder instanceof NavHolder) {
            bindNav((NavHolder) holder);
        } else if (holder instanceof UpdateHolder) {
            bindUpdate((UpdateHolder) holder, position);
        } else if (holder instanceof AppListHolder) {
            ListItemBinder.bindTripleDetails((AppListHolder) holder, (SectionList) items.get(position), context);
        } else if (holder instanceof com.evredex.swappmarket.ui.holder.BannerHolder) {
            ListItemBinder.bindBanner((com.evredex.swappmarket.ui.holder.BannerHolder) holder, (ImageOpenInfo) items.get(position), context);
            // Shows or hides the banner's divider depending on position.
            setItemVisibility(((com.evredex.swappmarket.ui.holder.BannerHolder) holder).bannerDriver, position);
        } else if (holder instanceof AppItemHolder) {
            ListItemBinder.bindAppItem((AppItemHolder) holder, (AppSummary) items.get(position), context);
        } else if (holder instanceof BgAppListHolder) {
            ListItemBinder.bindTripleItems((BgAppListHolder) holder, (CategoryResult) items.get(position), context);
        } else if (holder instanceof NestedListHolder) {
            ListItemBinder.bindHorizontalList((NestedListHolder) holder, (SectionList) items.get(position), context);
        } else if (holder instanceof TipHolder) {
            ListItemBinder.bindLabel((TipHolder) holder, (AppTitleData) items.get(position), context);
            // The same position rule applies to a title's divider.
            setItemVisibility(((TipHolder) holder).driver, position);
        } else if (holder instanceof MustInstallTitleHolder) {
            ListItemBinder.bindTextItem((MustInstallTitleHolder) holder, (DriverTitleData) items.get(position), context);
        }
    }

    private void setItemVisibility(View driver, int position) {
        // Rows at positions 2 and 3 hide their divider and all others show it; for example a title
        // at 3 has none and a title at 5 has one. Both branches set visibility because holders are
        // reused across positions.
        if (position == 2 || position == 3) {
            driver.setVisibility(View.GONE);
        } else {
            driver.setVisibility(View.VISIBLE);
        }
    }

    //设置打开点击事件
    private void bindOpenClick(final AppInfo.ImgOpenItem openItem, View view, final String value, final int index) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before navigation, so it is reported even when the value
                // cannot be parsed.
                reportOpenClick(index, openItem.getOpenType(), value);
                try {
                    // Only these four open types act; any other type is logged and does nothing
                    // more. CHECK casts the context to IndexActivity, so that branch needs that
                    // activity.
                    if (openItem.getOpenType() == AppInfo.ImgOpenType.SPECIAL) {
                        // SPECIAL and DETAIL parse the value as an int id.
                        SubjectDetailActivity.start(context, Integer.parseInt(value), ClickModule.FIND_RECOMMAND.getCode());
                    } else if (openItem.getOpenType() == AppInfo.ImgOpenType.DETAIL) {
                        AppBaseInfo info = new AppBaseInfo();
                        info.setClickPosCode(ClickModule.FIND_RECOMMAND.getCode());
                        info.setClickPosValue(Integer.parseInt(value));
                        info.setClickPos1(1);
                        info.setClickPos2(2);
                        info.setId(Integer.parseInt(value));
                        DetailActivity.startByBaseInfo(context, info);
                    } else if (openItem.getOpenType() == AppInfo.ImgOpenType.URL) {
                        // URL passes the value through unparsed.
                        BannerH5Activity.start(context, value);
                    } else if (openItem.getOpenType() == AppInfo.ImgOpenType.CHECK) {
                        //检测
                        ((IndexActivity) context).openCheckFlow();
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric value for SPECIAL or DETAIL ends the click here with no screen
                    // opened.
                    return;
                }
            }
        });
    }


    /**
     * Only slots 0 to 4 are logged, and any higher index is dropped without a log. The index is
     * the image index, so wrapped pages are reported under the slot of the image they show.
     */
    private void reportOpenClick(int index, AppInfo.ImgOpenType openType, String value) {
        //0 - 4
        switch (index) {
            case 0:
                // Each slot logs the open type's number and the raw value string.
                EventLogger.logBannerSlot1(context, openType.getNumber(), value);
                break;
            case 1:
                EventLogger.logBannerSlot2(context, openType.getNumber(), value);
                break;
            case 2:
                EventLogger.logBannerSlot3(context, openType.getNumber(), value);
                break;
            case 3:
                EventLogger.logBannerSlot4(context, openType.getNumber(), value);
                break;
            case 4:
                EventLogger.logBannerSlot5(context, openType.getNumber(), value);
                break;
        }
    }

    //轮播图
    private void bindBanner(BannerHolder holder, int position) {
        // The item at this position must be an ImageList, as getItemViewType chose TYPE_BANNER
        // from that class.
        final ImageList imageList = (ImageList) items.get(position);

        List<AppInfo.ImgOpenItem> openItems = imageList.getImages();
        // With no images the single image is shown with nothing loaded into it and no click
        // listener set.
        if (openItems.size() == 0) {
            //没有配置
            holder.singleImage.setVisibility(View.VISIBLE);
            holder.viewPagerFrame.setVisibility(View.GONE);
        } else {
            List<String> urls = new ArrayList<String>();
            // Collects the image URLs in list order, so URL i belongs to open item i.
            for (int i=0; i<openItems.size(); i++) {
                urls.add(imageList.getImages().get(i).getImgUrl());
            }

            // One image is shown static with a default placeholder instead of a carousel, and its
            // click reports slot 0.
            if (urls.size() == 1) {
                holder.singleImage.setVisibility(View.VISIBLE);
                holder.viewPagerFrame.setVisibility(View.GONE);
                ImageUtil.loadImageWithDefault(holder.singleImage, urls.get(0), R.mipmap.ic_default_horizontal_vp);
                AppInfo.ImgOpenItem openItem = imageList.getImages().get(0);
                bindOpenClick(openItem, holder.singleImage, openItem.getOpenValue(), 0);
            } else {
                holder.singleImage.setVisibility(View.GONE);
                holder.viewPagerFrame.setVisibility(View.VISIBLE);
                // The CycleBanner is built again only when the holder is bound to another
                // ImageList, such as after a refresh.
                if (holder.bannerAdapter == null || holder.imageList != imageList) {
                    // Stored so the next bind can compare by identity and keep the existing
                    // carousel for the same list.
                    holder.imageList = imageList;
                    holder.bannerAdapter = new CycleBanner(holder.pointsLayout, holder.viewPager, holder.viewPagerFrame, urls, context);
                    // Sets a 3 dp margin on the page indicators.
                    holder.bannerAdapter.setIndicatorMargin(DimenUtil.dp2px(3));
                    for (int i = 0; i < holder.bannerAdapter.images.length; i++) {
                        // The banner may hold more page views than urls, so pages wrap onto images
                        // by modulo. Example: with 3 urls, page 4 maps to image 1 and is reported
                        // as slot 1.
                        int index = i % urls.size();

                        AppInfo.ImgOpenItem openItem = imageList.getImages().get(index);
                        // Each page view gets the click of the open item its index maps to.
                        bindOpenClick(openItem, holder.bannerAdapter.images[i], openItem.getOpenValue(), index);
                    }
                    // Called only after every page view has its click listener.
                    holder.bannerAdapter.attachToActivity();
                }
            }
        }
    }

    /**
     * Keeps the CycleBanner and the ImageList it was built from, so rebinding the same list leaves
     * the running carousel as it is.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        CycleBanner bannerAdapter;
        ImageList imageList;
        LinearLayout pointsLayout;
        TouchViewPager viewPager;
        FrameLayout viewPagerFrame;
        SimpleDraweeView singleImage;

        public BannerHolder(View itemView) {
            super(itemView);
            pointsLayout = (LinearLayout) itemView.findViewById(R.id.llayout_vp_point);
            viewPager = (TouchViewPager) itemView.findViewById(R.id.flayout_main);
            viewPagerFrame = (FrameLayout) itemView.findViewById(R.id.flayout);
            singleImage = (SimpleDraweeView) itemView.findViewById(R.id.vp_single_sdv);
        }
    }

    //分类区 start:
    private void bindNav(NavHolder holder) {
        // All five tiles share one listener that decides the target by view id; listeners are set
        // on every bind.
        holder.typeLayout.setOnClickListener(holder.clickListener);
        holder.mustInstalLayout.setOnClickListener(holder.clickListener);
        holder.subjectLayout.setOnClickListener(holder.clickListener);
        holder.giftLayout.setOnClickListener(holder.clickListener);
        holder.cityLayout.setOnClickListener(holder.clickListener);
    }

    class NavHolder extends RecyclerView.ViewHolder {
        LinearLayout typeLayout;
        LinearLayout mustInstalLayout;
        LinearLayout subjectLayout;
        LinearLayout giftLayout;
        LinearLayout cityLayout;

        /**
         * Created once per holder and reused by every bind.
         */
        View.OnClickListener clickListener;

        public NavHolder(View itemView) {
            super(itemView);

            typeLayout = (LinearLayout) itemView.findViewById(R.id.llayout_type);
            mustInstalLayout = (LinearLayout) itemView.findViewById(R.id.llayout_must_instal);
            subjectLayout = (LinearLayout) itemView.findViewById(R.id.llayout_subject);
            giftLayout = (LinearLayout) itemView.findViewById(R.id.llayout_gift);
            cityLayout = (LinearLayout) itemView.findViewById(R.id.llayout_city);

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ids not listed here do nothing; the gift tile also logs an event before
                    // opening its screen.
                    switch (view.getId()) {
                        case R.id.llayout_type:
                            startPage(TypeActivity.class);
                            break;
                        case R.id.llayout_must_instal:
                            startPage(MustInstalActivity.class);
                            break;
                        case R.id.llayout_subject:
                            startPage(SubjectActivity.class);
                            break;
                        case R.id.llayout_gift:
                            EventLogger.logHomeGift(context);
                            startPage(GiftActivity.class);
                            break;
                        case R.id.llayout_city:
                            startPage(SameCityActivity.class);
                            break;
                    }
                }
            };
        }
    }

    public void startPage(Class<?> page){
        // Opens the page by class with no extras, using the adapter's context.
        context.startActivity(new Intent(context, page));
    }
    //分类区 end:


    //升级区 start:
    class UpdateHolder extends RecyclerView.ViewHolder {
        Button downloadBtn;
        ImageView closeBtn;
        ImageView updateLogo;
        LinearLayout txtsLayout;
        LinearLayout appsLayout;
        LinearLayout iconsLayout;
        TextView upgradeNumTxt;
        TextView upgradeTxt;
        TextView upgradeTxt2;

        UpdateHolder(View convertView) {
            super(convertView);
            downloadBtn = (Button) convertView.findViewById(R.id.cpb_download);
            closeBtn = (ImageView) convertView.findViewById(R.id.iv_app_update_close);
            updateLogo = (ImageView) convertView.findViewById(R.id.update_logo);
            txtsLayout = (LinearLayout) convertView.findViewById(R.id.llayout_txts_upgrade);
            appsLayout = (LinearLayout) convertView.findViewById(R.id.llayout_apps_upgrade);
            iconsLayout = (LinearLayout) convertView.findViewById(R.id.llayout_item_update_icons);
            upgradeNumTxt = (TextView) convertView.findViewById(R.id.txt_app_upgrade_num);
            upgradeTxt = (TextView) convertView.findViewById(R.id.txt_app_upgrade);
            upgradeTxt2 = (TextView) convertView.findViewById(R.id.txt_app_upgrade2);
        }
    }

    /**
     * Removes a card from items and tells the RecyclerView; NO_POSITION means the holder is no
     * longer in the adapter, as for a card already removed, and is ignored so no other row is
     * dropped.
     */
    private void removeItem(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        items.remove(position);
        notifyItemRemoved(position);
        // The fragment is notified only after the item has actually been removed.
        listener.refreshUserAvatar();
    }

    private void bindUpdate(final UpdateHolder holder, final int position) {
        // The result is captured by both listeners and changed by them, so the card's state lives
        // in the item, not the holder.
        final SearchResult result = (SearchResult) items.get(position);
        holder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With hasMore true, close saves a preference flag and then, if there are app
                // icons, switches the card in place to the app list, else removes it.
                if (result.isHasMore()) {
                    PrefsHelper.getInstance().putBoolean(context.getString(R.string.update_dont_notify), true);
                    // Clearing hasMore on the item makes later binds and clicks treat the card as
                    // the app-list card.
                    result.setHasMore(false);
                    if (result.getKeywords().size() != 0) {
                        //显示app
                        holder.txtsLayout.setVisibility(View.VISIBLE);
                        holder.appsLayout.setVisibility(View.VISIBLE);
                        holder.upgradeTxt.setVisibility(View.GONE);
                        holder.upgradeTxt2.setVisibility(View.GONE);
                        holder.updateLogo.setImageResource(R.mipmap.ic_app_update);
                    } else {
                        //没有要升级的应用
                        removeItem(holder.getAdapterPosition());
                    }
                    EventLogger.logAssistantUpdateClose(context);
                } else {
                    // With hasMore false, close stores a cache flag for 60 * 60 * 24 = 86400 units
                    // of the cache's time, then removes the card.
                    CacheHelper.get(context).put(context.getString(R.string.update_one_invisible), "flag", 60 * 60 * 24);
                    removeItem(holder.getAdapterPosition());
                    EventLogger.logThirdPartyAppUpdateClose(context);
                }
            }
        });

        // The total is converted to text by string concatenation.
        holder.upgradeNumTxt.setText(result.getTotal() + "");
        // Clears icons from a previous bind so a reused holder does not accumulate them.
        holder.iconsLayout.removeAllViews();
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With hasMore true the click logs and opens the manager center only if the last
                // download is complete; otherwise it downloads every recent update and opens the
                // update tab.
                if (result.isHasMore()) {
                    EventLogger.logAssistantUpdateClick(context);
                    if (AppRuntime.isLastDownloadComplete(context)) {
                        //进入管理中心
                        ManagerCenterHelper.openManagerCenterTracked((Activity) context);
                    }
                } else {
                    EventLogger.logThirdPartyAppUpdateClick(context);
                    DownloadUtils.downloadAll(AppRuntime.getUpdateStore().loadRecent(), context);
                    ManagerCenterHelper.openUpdateTab((Activity) context);
                }
                // This uses the card's current adapter position, so a card already being removed
                // is not removed again.
                removeItem(holder.getAdapterPosition());
            }
        });

        // Adds one icon per keyword, each keyword being used as an image URL.
        for (int i = 0; i < result.getKeywords().size(); i++) {
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            ImageUtil.loadSmallImage(imageView, result.getKeywords().get(i));
            holder.iconsLayout.addView(imageView);
            // The layout params are read after addView because adding without params gives the
            // view LinearLayout params, which this cast needs; each icon is 12 by 12 dp with a 7
            // dp left margin.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.setMargins(DimenUtil.dp2px(7), 0, 0, 0);
            layoutParams.height = DimenUtil.dp2px(12);
            layoutParams.width = DimenUtil.dp2px(12);
            imageView.setLayoutParams(layoutParams);
        }

        //设置显示
        if (result.isHasMore()) {
            holder.txtsLayout.setVisibility(View.GONE);
            holder.appsLayout.setVisibility(View.GONE);
            holder.upgradeTxt.setVisibility(View.VISIBLE);
            holder.upgradeTxt2.setVisibility(View.VISIBLE);
            holder.updateLogo.setImageResource(R.mipmap.ic_logo);
            // The description text is set only when the update store has a self-upgrade entry.
            UpgradeAppEntity upgradeAppEntity = AppRuntime.getUpdateStore().getSelfUpgrade();
            if (upgradeAppEntity != null) {
                holder.upgradeTxt2.setText(upgradeAppEntity.getUpdateDescription());
            }
        } else if (result.getKeywords().size() != 0) {
            //显示app
            holder.txtsLayout.setVisibility(View.VISIBLE);
            holder.appsLayout.setVisibility(View.VISIBLE);
            holder.upgradeTxt.setVisibility(View.GONE);
            holder.upgradeTxt2.setVisibility(View.GONE);
            holder.updateLogo.setImageResource(R.mipmap.ic_app_update);
        }
    }
    //升级区 end:
}
