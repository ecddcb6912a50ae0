/*
 * Lists installed apps for uninstalling in a RecyclerView, each row showing label, size in
 * megabytes, icon, a menu toggle and an uninstall button. The constructor copies the given list
 * into installedApps, indexes it by package name in appMap, and starts a background thread that
 * fetches icons and posts them into the static iconCache. A row bound before its icon arrives asks
 * to be rebound three seconds later. The uninstalling map, keyed by package name, sets the button
 * state in bind. removeApp and insertApp keep installedApps, appMap and iconCache in step, and
 * every change to the list refreshes the empty view.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.ui.dialog.PopupMenuDialog;
import com.evredex.swappmarket.ui.dialog.UninstallDialog;
import com.evredex.swappmarket.utils.ApkManager;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppUninstallAdapter extends BaseAdapter2 {

    /**
     * Rows in display order; the list object itself is final and is only refilled in place.
     */
    final ArrayList<InstallAppInfo> installedApps = new ArrayList<>();
    /**
     * Package name to button state read by bind: false marks an uninstall in progress and disables
     * the button, while true or no entry gives the normal enabled button. The same map is handed
     * to UninstallDialog.
     */
    HashMap<String,Boolean> uninstalling = new HashMap<>();
    /**
     * Package name to the instance currently held in installedApps; removeApp looks rows up
     * through it.
     */
    HashMap<String,InstallAppInfo> appMap;
    /**
     * Static, so loaded icons are shared by every instance of this adapter; entries are keyed by
     * package name and dropped by removeApp.
     */
    static final HashMap<String,Drawable> iconCache = new HashMap<>();
    private View emptyView;
    /**
     * One popup shared by all rows; MenuClickListener toggles it.
     */
    PopupMenuDialog menuDialog;

    /**
     * emptyView must be non-null, because refreshEmptyView, called at the end, dereferences it.
     */
    public AppUninstallAdapter(Context context, final ArrayList<InstallAppInfo> apps, View emptyView) {
        super(context);
        // menuDialog and appMap are set only when apps is non-null.
        this.emptyView = emptyView;
        if(apps != null){
            installedApps.addAll(apps);
            menuDialog = new PopupMenuDialog(context);
            appMap = new HashMap<>();
            for(InstallAppInfo appInfo:apps)
                appMap.put(appInfo.getPackageName(),appInfo);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // Icons are loaded off the UI thread and cached on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(InstallAppInfo appInfo:apps){
                        final String key = appInfo.getPackageName();
                        // A null icon is never cached, so a row for that package keeps
                        // rescheduling its rebind while it is shown.
                        final Drawable icon = PackageUtils.getAppIcon(key);
                        if(icon!=null)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    iconCache.put(key,icon);
                                }
                            });
                    }
                }
            }).start();
        }
        refreshEmptyView();
    }

    /**
     * Shows emptyView only when installedApps holds no rows.
     */
    private void refreshEmptyView() {
        if(installedApps.size()==0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Toggles the adapter's single menuDialog: a click while it is showing dismisses it, otherwise
     * it opens anchored at the clicked view for this row's app.
     */
    class MenuClickListener implements View.OnClickListener{
        InstallAppInfo app;

        public MenuClickListener(InstallAppInfo app) {
            this.app = app;
        }

        @Override
        public void onClick(View v) {
            if(menuDialog.isShowing()){
                menuDialog.dismiss();
            }else{
                menuDialog.showAt(v, app);
            }
        }
    }

    /**
     * In debug mode shows UninstallDialog with the button and the shared uninstalling map;
     * otherwise passes the package name to ApkManager.uninstallByIntent. The debug path casts
     * context to BaseActivity to get its fragment manager, so the adapter needs such an activity
     * as its context.
     */
    class UninstallClickListener implements View.OnClickListener{
        InstallAppInfo app;
        TextView uninstallView;

        public UninstallClickListener(TextView uninstallView, InstallAppInfo app) {
            this.app = app;
            this.uninstallView = uninstallView;
        }

        @Override
        public void onClick(View v) {
            if(AppUtils.isDebugMode()) {
                UninstallDialog uninstall = new UninstallDialog().showUninstall(uninstallView,app,uninstalling);
                uninstall.showDialog(((BaseActivity)context).getSupportFragmentManager());
            }else
                ApkManager.uninstallByIntent(app.getPackageName());
        }
    }

    class UninstallViewHolder extends RecyclerView.ViewHolder {
        TextView hintView;
        TextView nameView;
        TextView uninstallBtn;
        SimpleDraweeView iconView;
        ImageView menuView;
        View itemView;

        /**
         * The uninstall button is made visible here; ManagerCenterAdapter inflates the same layout
         * and makes its download button visible instead.
         */
        public UninstallViewHolder(View itemView) {
            super(itemView);
            menuView = (ImageView) itemView.findViewById(R.id.app_menu);
            menuView.setImageResource(R.drawable.center_menu_selector);
            uninstallBtn = (TextView) itemView.findViewById(R.id.app_uninstall_btn);
            uninstallBtn.setVisibility(View.VISIBLE);
            hintView = (TextView) itemView.findViewById(R.id.app_hint);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.app_photo);

            this.itemView = itemView;
        }

        void bind(final int position){ //position is final since it is used in inner class
            InstallAppInfo server = getAppItem(position);
            if(server!=null){
                nameView.setText(server.getLabel());
                // Bytes to megabytes before formatting, e.g. 5242880 / 1024 / 1024 = 5.0.
                hintView.setText(String.format(" %sM",FormatUtils.formatDecimal(
                        1,server.getAppSize()/1024f/1024f)));
                // Listeners are replaced on every bind because holders are recycled across rows.
                menuView.setOnClickListener(new MenuClickListener(server));
                uninstallBtn.setOnClickListener(new UninstallClickListener(uninstallBtn,server));
                String pkgName = server.getPackageName();
                // A cached icon becomes the placeholder image of a new hierarchy with a 300 ms
                // fade.
                if(iconCache.containsKey(pkgName)){
                    GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources()).setFadeDuration(300);
                    iconView.setHierarchy(builder.setPlaceholderImage(iconCache.get(pkgName)).build());
                }else{
                    // icon not loaded yet, try again later
                    iconView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rebinds whatever row is at the captured position after 3000 ms; if
                            // the icon is still missing, that bind schedules another check, so
                            // this repeats until the icon is cached.
                            notifyItemChanged(position);
                        }
                    },3000);
                }
                // false means an uninstall is running: the button is disabled with the in-progress
                // label and the method returns before the defaults below. true falls through, as
                // does a package with no entry.
                if(uninstalling.containsKey(server.getPackageName())){
                    boolean valid = uninstalling.get(server.getPackageName());
                    uninstallBtn.setEnabled(valid);
                    if(!valid) {
                        uninstallBtn.setText("卸载中...");
                        uninstallBtn.setBackgroundResource(R.color.bg_white);
                        return;
                    }
                }
                // All three button properties are reset, since a recycled holder may still show
                // another row's in-progress state.
                uninstallBtn.setEnabled(true);
                uninstallBtn.setText("卸载");
                uninstallBtn.setBackgroundResource(R.drawable.btn_unistall_state_selector);
            }
        }
    }

    public UninstallViewHolder createUninstallViewHolder(ViewGroup parent, int viewType){
        return new UninstallViewHolder(inflateItemView(parent, R.layout.item_manager_center_app));
    }

    public void bindViewHolder(UninstallViewHolder holder, int position){
        if (holder != null)
            holder.bind(position);
    }

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }


    @Override
    public int getItemCount() {
        return installedApps==null?0:installedApps.size();
    }

    /**
     * Positions at or past the end give null, which bind treats as nothing to show.
     */
    public InstallAppInfo getAppItem(int position) {
        return installedApps!=null && position<installedApps.size()?installedApps.get(position):null;
    }

    /**
     * Replaces the rows only when the new size differs from the current count. Example: with 12
     * rows, a new list of 12 changes nothing even if its contents differ, while a list of 11
     * replaces every row.
     */
    public void updateItems(ArrayList<InstallAppInfo> appInfos) {
        if(appInfos!=null && appInfos.size()!=getItemCount()){
            installedApps.clear();
            installedApps.addAll(appInfos);
            notifyDataSetChanged();
            refreshEmptyView();
        }
    }

    public void removeApp(InstallAppInfo app) {
        // appMap gives back the very instance held in installedApps, so indexOf and remove find it.
        InstallAppInfo item = appMap.get(app.getPackageName());
        // The index is read before removal so notifyItemRemoved gets the row's old position.
        int indexOf = installedApps.indexOf(item);
        if(installedApps.remove(item)) {
            notifyItemRemoved(indexOf);
            iconCache.remove(item.getPackageName());
            refreshEmptyView();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((UninstallViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUninstallViewHolder(parent, viewType);
    }

    /**
     * The icon is loaded on the calling thread. The app goes to the top, shifting every position,
     * hence the full refresh; a row it already had (a package added again or replaced) is dropped
     * first, so each package is listed once.
     */
    public void insertApp(InstallAppInfo installApp) {
        String pkgName = installApp.getPackageName();
        installedApps.remove(appMap.get(pkgName));
        Drawable icon = PackageUtils.getAppIcon(pkgName);
        if(icon!=null)
            iconCache.put(pkgName,icon);
        // appMap now points at the new instance, so a later removeApp finds this row.
        appMap.put(installApp.getPackageName(),installApp);
        installedApps.add(0,installApp);
        notifyDataSetChanged();
        refreshEmptyView();
    }
}
