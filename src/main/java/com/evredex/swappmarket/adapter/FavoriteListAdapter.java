/*
 * Feeds a RecyclerView of favourite apps whose rows list mixes three kinds: a LabelCount tip row,
 * greendao DownloadAppInfo entities, and AppLiteDetail entries. setFavorites replaces the rows
 * with entities and sets freshLoad, so the next appendApps clears them before adding its list;
 * appendApps also indexes its apps by package in packageMap. appCache keeps one model
 * DownloadAppInfo per package, which the download button and detail click use. Rows leave through
 * removeApp or through the menu dialog's onResult callback, and both drop the tip row once it is
 * alone. emptyView is shown whenever rows is empty.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.download.DownloadAppManager;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.LabelCount;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.dialog.FavouriteMenuDialog;
import com.evredex.swappmarket.ui.listener.OpenDetailClickListener;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.AppConverter;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter2<RecyclerView.ViewHolder> implements FavouriteMenuDialog.FavouriteCallback {
    /**
     * titleViewType is given to LabelCount rows and draws the tip layout; appViewType and
     * tipViewType both use AppViewHolder, which branches on the type it stores.
     */
    private final int titleViewType = 1;
    private final int appViewType = 2;
    private final int tipViewType = 3;

    /**
     * Package name to the AppLiteDetail row added by appendApps, so removeApp can find rows that
     * are not entities.
     */
    private final HashMap<String, Object> packageMap = new HashMap<>();
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * Filled on first bind per package and not cleared by clearItems or refresh, so later binds
     * reuse the first object built.
     */
    private final HashMap<String, DownloadAppInfo> appCache = new HashMap<>();

    private View emptyView;
    private DownloadAppManager appStore;
    private FavouriteMenuDialog itemMenu;
    /**
     * Set by setFavorites and consumed by the next appendApps.
     */
    private boolean freshLoad;

    public FavoriteListAdapter(Context context, View emptyView) {
        super(context);
        this.emptyView = emptyView;

        appStore = AppRuntime.getCacheStore();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case titleViewType:
                return new TipViewHolder(inflateItemView(parent, R.layout.item_tip));
            default:
                // A row of any other class gets type 0 and lands here too, and its bind does
                // nothing.
                return new AppViewHolder(inflateItemView(parent, R.layout.item_manager_center_app), viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TipViewHolder is left out because its text is set once in its constructor.
        if (holder instanceof AppViewHolder) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            viewHolder.bind(position);
        }
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Entity rows map to appViewType and AppLiteDetail rows to tipViewType; any other row
        // gives 0.
        return item instanceof LabelCount ? titleViewType : item instanceof com.evredex.swmarket.greendao.DownloadAppInfo ? appViewType : item instanceof AppInfo.AppLiteDetail ? tipViewType : 0;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public void updateEmptyView() {
        if (rows.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: after setFavorites with three entities, appendApps(2 apps) clears the rows, then
     * inserts the apps at 0 and 1; a later appendApps(1 app) inserts at 2.
     */
    public void appendApps(List<AppInfo.AppLiteDetail> apps) {
        if (freshLoad) {
            rows.clear();
            notifyDataSetChanged();

            freshLoad = false;
        }

        if (apps != null) {
            int lastIndex = rows.size();
            rows.addAll(apps);

            notifyItemRangeInserted(lastIndex, apps.size());

            for (AppInfo.AppLiteDetail app : apps) {
                packageMap.put(app.getPackageName(), app);
            }
        }
        updateEmptyView();
    }

    public void setFavorites(List<com.evredex.swmarket.greendao.DownloadAppInfo> favorites) {
        rows.clear();

        if (favorites != null && favorites.size() > 0) {
            // The tip row is added only when there are favourites and no user name is set.
            if (!AppRuntime.hasUserName())
                rows.add(new LabelCount(""));

            rows.addAll(favorites);
        }

        notifyDataSetChanged();
        updateEmptyView();
        // Set last so the following appendApps replaces these entity rows rather than appending to
        // them.
        freshLoad = true;

        updateEmptyView();
    }

    public void refresh() {
        clearItems();
        updateEmptyView();
    }

    public void clearItems() {
        // The count is read before clearing so the range removal covers every former row.
        int itemCount = rows.size();

        rows.clear();
        packageMap.clear();

        notifyItemRangeRemoved(0, itemCount);
    }

    public void removeApp(AppInfo.AppDetail appDetail) {
        if (appDetail != null) {
            com.evredex.swmarket.greendao.DownloadAppInfo existItem = null;
            for (Object o : rows) {
                com.evredex.swmarket.greendao.DownloadAppInfo candidate;
                if (o instanceof com.evredex.swmarket.greendao.DownloadAppInfo)
                    candidate = (com.evredex.swmarket.greendao.DownloadAppInfo) o;
                else
                    candidate = null;

                // The first entity row whose package name matches is the one removed.
                if (candidate != null && candidate.getPackageName().equals(appDetail.getPackageName())) {
                    existItem = candidate;
                    break;
                }
            }

            if (existItem != null) {
                int position = rows.indexOf(existItem);
                if (rows.remove(existItem)) {
                    if (position >= 0)
                        notifyItemRemoved(position);
                }
            } else {
                // Falls back to the appended app recorded for that package; if its row is already
                // gone, indexOf gives -1, remove returns false and nothing is notified.
                if (packageMap.containsKey(appDetail.getPackageName())) {
                    Object pair = packageMap.get(appDetail.getPackageName());
                    int position = rows.indexOf(pair);
                    if (rows.remove(pair)) {
                        notifyItemRemoved(position);
                    }
                }
            }

            // Only the tip row is left, so drop it as well.
            if (rows.size() == 1) {
                if (rows.get(0) instanceof LabelCount) {
                    rows.clear();
                    notifyItemRemoved(0);
                }
            }
        }

        updateEmptyView();
    }

    @Override
    public void onResult(Object anchor) {
        int position = rows.indexOf(anchor);
        rows.remove(anchor);
        notifyItemRemoved(position);

        // Same tip cleanup as in removeApp.
        if (rows.size() == 1) {
            if (getItem(0) instanceof LabelCount) {
                rows.remove(0);
                notifyItemRemoved(0);
            }
        }

        updateEmptyView();
    }

    /**
     * One row layout serves both entity rows and AppLiteDetail rows; viewType picks which class
     * the row is cast to.
     */
    class AppViewHolder extends BaseViewHolder {
        int viewType;
        SimpleDraweeView appIcon;
        TextView appName;
        TextView appHint;
        ImageView menuButton;
        CirculBtn downloadButton;
        TextView downloadSpeed;
        View itemView;

        public AppViewHolder(View itemView, int viewType) {
            super(itemView);

            this.viewType = viewType;
            appIcon = (SimpleDraweeView) findViewById(R.id.app_photo);
            appName = (TextView) findViewById(R.id.app_name);
            appHint = (TextView) findViewById(R.id.app_hint);
            menuButton = (ImageView) findViewById(R.id.app_menu);
            downloadButton = (CirculBtn) findViewById(R.id.app_download_btn);
            downloadButton.setVisibility(View.VISIBLE);
            downloadSpeed = (TextView) findViewById(R.id.app_download_speed);
            this.itemView = itemView;

            menuButton.setImageResource(R.drawable.center_menu_selector);
        }

        @Override
        public void bind(int position) {
            switch (viewType) {
                case appViewType: {
                    com.evredex.swmarket.greendao.DownloadAppInfo internalApp = (com.evredex.swmarket.greendao.DownloadAppInfo) getItem(position);
                    if (internalApp != null) {
                        String pk = internalApp.getPackageName();
                        DownloadAppInfo appInfo = null;
                        // A cache hit skips both the store lookup and setCreatedTime.
                        if (appCache.containsKey(pk)) {
                            appInfo = appCache.get(pk);
                        } else {
                            // The store is searched by a task key built from the package and the
                            // entity's state; with no match the entity is converted into a new
                            // model.
                            appInfo = appStore.findByPackageName(DownloadUtils.formatTaskKey(pk, internalApp.getState()));
                            if (appInfo != null) {
                                appCache.put(pk, appInfo);
                            } else {
                                appInfo = AppConverter.toAppBeanFromEntity(internalApp);
                                appCache.put(pk, appInfo);
                            }

                            // Applied to the object found or built here before later binds reuse
                            // it from the cache.
                            appInfo.setCreatedTime(ClickModule.FAVORITE.getCode());
                        }

                        appName.setText(internalApp.getName());
                        // Bytes to megabytes, e.g. 10,485,760 bytes gives 10.0 before formatting
                        // and the M suffix.
                        appHint.setText(String.format("%sM", FormatUtils.formatDecimal(1, internalApp.getAppSize() / 1024f / 1024f)));
                        downloadButton.bindWithSpeedAndHint(appInfo, downloadSpeed, appHint);
                        ImageUtil.loadSmallImage(appIcon, internalApp.getUrl());

                        itemView.setOnClickListener(new OpenDetailClickListener(context, appInfo));
                        // The entity itself goes to the menu, and onResult later removes that
                        // object from rows.
                        menuButton.setOnClickListener(new MenuClickListener(menuButton, internalApp));
                    }
                    break;
                }
                case tipViewType: {
                    AppInfo.AppLiteDetail app = (AppInfo.AppLiteDetail) getItem(position);
                    if (app != null) {
                        String pk = app.getPackageName();
                        DownloadAppInfo appInfo = null;
                        if (appCache.containsKey(pk)) {
                            appInfo = appCache.get(pk);
                        } else {
                            // For AppLiteDetail rows the task key is built from the version code
                            // rather than a state.
                            appInfo = appStore.findByPackageName(DownloadUtils.formatTaskKey(pk, app.getVersionCode()));
                            if (appInfo != null) {
                                appCache.put(pk, appInfo);
                            } else {
                                appInfo = AppConverter.toAppBean(app);
                                appCache.put(pk, appInfo);
                            }

                            appInfo.setCreatedTime(ClickModule.FAVORITE.getCode());
                        }

                        appName.setText(app.getLabel());
                        appHint.setText(String.format("%sM", FormatUtils.formatDecimal(1, app.getApkSize() / 1024f / 1024f)));
                        downloadButton.bindWithSpeedAndHint(appInfo, downloadSpeed, appHint);
                        ImageUtil.loadSmallImage(appIcon, app.getLogoUrl());

                        itemView.setOnClickListener(new OpenDetailClickListener(context, appInfo));
                        // The AppLiteDetail itself is the menu item, matching the object stored in
                        // rows and packageMap.
                        menuButton.setOnClickListener(new MenuClickListener(menuButton, app));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    class TipViewHolder extends BaseViewHolder {
        public TipViewHolder(View view) {
            super(view);

            TextView tip = (TextView) findViewById(R.id.tip);
            // The shared tip string is filled in with the word for favourites.
            tip.setText(String.format(ResourceUtils.getString(R.string.manager_center_tip), "收藏"));
        }
    }

    class MenuClickListener implements View.OnClickListener {
        Object item;
        View anchorView;

        public MenuClickListener(View anchorView, Object item) {
            this.item = item;
            this.anchorView = anchorView;
        }

        @Override
        public void onClick(View v) {
            // One dialog is created lazily and shared by all rows, with this adapter as its
            // callback.
            if (itemMenu == null)
                itemMenu = new FavouriteMenuDialog(context, FavoriteListAdapter.this);

            // A click while the dialog is showing only dismisses it instead of reopening it for
            // the new row.
            if (itemMenu.isShowing())
                itemMenu.dismiss();
            else {
                itemMenu.showAt(anchorView, item);
            }
        }
    }
}
