/*
 * Drives a download-history list in a RecyclerView. It holds either pages of server app summaries
 * (AppLiteDetail) appended by appendApps, or local history records set by setHistoryItems, with a
 * tip row first when the user is logged out and there are records. historyLoaded marks that local
 * records are shown, so the next appendApps clears them before adding server pages. Each app row
 * is bound to a DownloadAppInfo task that is found or built once per package and kept in
 * taskCache, and both the download button and the detail click use that task. After each change to
 * rows, callback.onAdapterCreated is called and, except in clearItems, the empty view is
 * refreshed.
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
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.download.DownloadAppManager;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.LabelCount;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.dialog.DeleteHistoryDialog;
import com.evredex.swappmarket.ui.listener.OpenDetailClickListener;
import com.evredex.swappmarket.ui.manager.HistoryFragment;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.AppConverter;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo.AppLiteDetail;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManagerCenterAdapter extends BaseAdapter2<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; they must stay final with constant initializers to
     * serve as case labels in the switch statements.
     */
    private final int tipViewType = 1;
    private final int historyViewType = 2;
    private final int appViewType = 3;

    private DownloadAppManager taskManager;
    private View emptyView;
    private boolean historyLoaded;
    /**
     * Mixed rows: a LabelCount tip, greendao DownloadAppInfo history records, or AppLiteDetail
     * server items; getItemViewType picks the view type from each element's class.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * Package name to the download task bound to that row. Entries are added in bind and none of
     * the list methods remove them, so later binds of the same package reuse one task object.
     */
    private final HashMap<String, DownloadAppInfo> taskCache = new HashMap<>();

    /**
     * Receives delete requests for server-side history items.
     */
    private HistoryFragment operator;
    HistoryFragment.HistoryHost callback;

    public ManagerCenterAdapter(Context context, HistoryFragment operator, View emptyView, HistoryFragment.HistoryHost callback) {
        super(context);
        this.operator = operator;
        this.emptyView = emptyView;
        taskManager = AppRuntime.getCacheStore();
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // historyViewType, appViewType and any other value share the app layout; the holder keeps
        // viewType to choose its bind branch.
        switch (viewType){
            case tipViewType:
                return new TipViewHolder(inflateItemView(parent, R.layout.item_tip));
            case historyViewType:
            case appViewType:
            default:
                return new AppViewHolder(inflateItemView(parent, R.layout.item_manager_center_app),viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Tip rows are not rebound; their text is set once when the holder is created.
        if(holder instanceof AppViewHolder){
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            appViewHolder.bind(position);
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null outside 0 to size - 1, so callers must handle null.
        return position>=0 && position<rows.size()?rows.get(position):null;
    }

    @Override
    public int getItemViewType(int position) {
        // The fully qualified greendao DownloadAppInfo is the stored history record, a different
        // type from the imported download-task DownloadAppInfo. Unknown elements give 0, which
        // onCreateViewHolder maps to an AppViewHolder whose bind does nothing.
        Object item = getItem(position);
        if(item instanceof LabelCount)
            return tipViewType;
        else if(item instanceof com.evredex.swmarket.greendao.DownloadAppInfo)
            return historyViewType;
        else if(item instanceof AppLiteDetail)
            return appViewType;
        return 0;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public void refreshEmptyView() {
        if(rows.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    public List<Object> getItems(){
        Object first = getItem(0);
        // Skips the tip row. The sublist is a live view of rows, not a copy; using it after
        // rows is structurally changed throws ConcurrentModificationException.
        return first!=null && first instanceof LabelCount?rows.subList(1,rows.size()):rows;
    }

    class TipViewHolder extends BaseViewHolder {
        public TipViewHolder(View itemView) {
            super(itemView);
            TextView tipView = (TextView) findViewById(R.id.tip);
            tipView.setText(String.format(ResourceUtils.getString(R.string.manager_center_tip),"历史"));
        }
    }

    /**
     * Asks for confirmation first. Server items go to operator.updateHistoryItem with DEL and stay
     * in rows here. Local records are removed from CollectHistoryCache and from rows at once, and
     * removeItem may then drop the tip row too.
     */
    class DeleteClickListener implements View.OnClickListener{
        Object target;

        public DeleteClickListener(Object t){
            target = t;
        }

        @Override
        public void onClick(View v) {
            new DeleteHistoryDialog().setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onConfirm() {
                    if(target!=null){
                        if(target instanceof AppLiteDetail)
                            operator.updateHistoryItem(AppInfo2.AppDownHistoryManageReq.Operation.DEL, (AppLiteDetail) target);
                        else if(target instanceof com.evredex.swmarket.greendao.DownloadAppInfo) {
                            CollectHistoryCache.removeDownload((com.evredex.swmarket.greendao.DownloadAppInfo) target);
                            removeItem(target);
                        }
                    }
                }
            }).showDialog(((BaseActivity) context).getSupportFragmentManager());
        }
    }

    class AppViewHolder extends BaseViewHolder {
        /**
         * Set in onCreateViewHolder from the row's type; bind switches on it rather than on the
         * element's class.
         */
        int viewType;

        SimpleDraweeView iconView;
        TextView nameView;
        TextView hintView;
        ImageView menuView;
        CirculBtn downloadBtn;
        TextView speedView;
        View itemView;

        public AppViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            iconView = (SimpleDraweeView) findViewById(R.id.app_photo);
            nameView = (TextView) findViewById(R.id.app_name);
            hintView = (TextView) findViewById(R.id.app_hint);
            menuView = (ImageView) findViewById(R.id.app_menu);
            downloadBtn = (CirculBtn) findViewById(R.id.app_download_btn);
            downloadBtn.setVisibility(View.VISIBLE);
            speedView = (TextView) findViewById(R.id.app_download_speed);
            this.itemView = itemView;
            downloadBtn.setIgnoreUpdate(true);
        }

        @Override
        public void bind(int position) {
            switch (viewType){
                case historyViewType:
                    // RecyclerView only reuses a holder for rows of the same view type, so this
                    // cast matches the element that getItemViewType classified.
                    com.evredex.swmarket.greendao.DownloadAppInfo history = (com.evredex.swmarket.greendao.DownloadAppInfo) getItem(position);
                    if(history!=null){
                        DownloadAppInfo appInfo;
                        String pkgName = history.getPackageName();
                        if(taskCache.containsKey(pkgName)) {
                            appInfo = taskCache.get(pkgName);
                        }else{
                            // reuse an existing download task, otherwise build one from the record
                            String taskKey = DownloadUtils.formatTaskKey(pkgName, history.getState());
                            appInfo = taskManager.findByPackageName(taskKey);
                            if(appInfo==null) {
                                appInfo = AppConverter.toAppBeanFromEntity(history);
                                taskCache.put(pkgName, appInfo);
                            } else
                                taskCache.put(pkgName, appInfo);
                            // The click source is set only when the task first enters taskCache,
                            // so a task taken from the cache keeps the code it already has.
                            appInfo.setClickPosCode(ClickModule.HISTORY.getCode());
                        }
                        nameView.setText(history.getName());
                        // Bytes to megabytes before formatting, e.g. 10485760 / 1024 / 1024 =
                        // 10.0; the server branch does the same with getApkSize.
                        hintView.setText(String.format("%sM", FormatUtils.formatDecimal(
                                1, history.getAppSize()/1024F/1024F)));
                        downloadBtn.bindWithSpeedAndHint(appInfo,speedView,hintView);
                        ImageUtil.loadSmallImage(iconView,history.getUrl());
                        // The row click and the menu capture objects at bind time: the detail
                        // opens for the cached task, and delete targets this record.
                        itemView.setOnClickListener(new OpenDetailClickListener(context, appInfo));
                        menuView.setOnClickListener(new DeleteClickListener(history));
                    }
                    break;
                case appViewType:
                    AppLiteDetail appLite = (AppLiteDetail) getItem(position);
                    if(appLite!=null){
                        DownloadAppInfo appInfo;
                        String pkgName = appLite.getPackageName();
                        if(taskCache.containsKey(pkgName)) {
                            appInfo = taskCache.get(pkgName);
                        }else{
                            // reuse an existing download task, otherwise build one from the app info
                            String taskKey = DownloadUtils.formatTaskKey(pkgName, appLite.getVersionCode());
                            appInfo = taskManager.findByPackageName(taskKey);
                            if(appInfo==null) {
                                appInfo = AppConverter.toAppBean(appLite);
                                taskCache.put(pkgName, appInfo);
                            } else
                                taskCache.put(pkgName, appInfo);
                            appInfo.setClickPosCode(ClickModule.HISTORY.getCode());
                        }
                        nameView.setText(appLite.getLabel());
                        hintView.setText(String.format("%sM", FormatUtils.formatDecimal(
                                1, appLite.getApkSize()/1024F/1024F)));
                        downloadBtn.bindWithSpeedAndHint(appInfo,speedView,hintView);
                        ImageUtil.loadSmallImage(iconView,appLite.getLogoUrl());
                        itemView.setOnClickListener(new OpenDetailClickListener(context, appInfo));
                        menuView.setOnClickListener(new DeleteClickListener(appLite));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void appendApps(List<AppLiteDetail> apps){
        // Leaving history mode: the local records are dropped so server pages do not mix with
        // them.
        if(historyLoaded) {
            rows.clear();
            notifyDataSetChanged();
            historyLoaded = false;
        }
        if(apps!=null){
            // Example: with 20 rows and a page of 10, rows 20 to 29 are announced as inserted. A
            // null page still refreshes the empty view and notifies the callback.
            int oldPos = rows.size();
            rows.addAll(apps);
            notifyItemRangeInserted(oldPos,apps.size());
        }
        refreshEmptyView();
        if(callback!=null)
            callback.onAdapterCreated(this);
    }

    public void setHistoryItems(List<com.evredex.swmarket.greendao.DownloadAppInfo> historyApps){
        rows.clear();
        // The tip row is added only for a non-empty list and a logged-out user, so an empty list
        // leaves rows empty.
        if(historyApps!=null && historyApps.size()>0){
            if(!AppRuntime.isLoggedIn())
                rows.add(new LabelCount(""));
            rows.addAll(historyApps);
        }
        notifyDataSetChanged();
        // Set even when rows stay empty, so the next appendApps switches to server mode.
        historyLoaded = true;
        refreshEmptyView();
        if(callback!=null)
            callback.onAdapterCreated(this);
    }

    public void removeItem(Object anItem){
        if(anItem!=null){
            // The position is read before removal for notifyItemRemoved. Items not in rows are
            // skipped, but the tip check, the callback and the empty view still run.
            int idx = rows.indexOf(anItem);
            if(idx>=0){
                if(rows.remove(anItem))
                    notifyItemRemoved(idx);
            }
        }
        // only the tip row is left, drop it as well
        if(rows.size()==1 && rows.get(0) instanceof LabelCount) {
            rows.clear();
            notifyItemRemoved(0);
        }
        if(callback!=null)
            callback.onAdapterCreated(this);
        refreshEmptyView();
    }

    /**
     * Same as clearItems, but also shows the empty view.
     */
    public void reset(){
        clearItems();
        refreshEmptyView();
    }

    public void clearItems(){
        // The count is read before clear so the removal covers every row, since after clear the
        // range would be empty. historyLoaded and taskCache are left as they are.
        notifyItemRangeRemoved(0,rows.size());
        rows.clear();
        if(callback!=null)
            callback.onAdapterCreated(this);
    }
}
