/*
 * Shows one of three app-manager lists in a single RecyclerView, picked by getType(): downloads
 * for 0, pending updates for 1 and uninstall history for 2. All data comes from a
 * ManagerCenterHelper passed in through setModel. loadData and the event handlers end in
 * refreshCurrentTab, which passes the helper's lists to an adapter built on the first refresh and
 * updated in place after that. EventBus events about packages, configuration and download progress
 * cause full refreshes or direct adapter edits, most of them delayed on the fragment's Handler.
 * The hosting activity can implement DataListener to receive the update tab's installed list.
 */
package com.evredex.swappmarket.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.AppUninstallAdapter;
import com.evredex.swappmarket.adapter.DownloadTaskAdapter;
import com.evredex.swappmarket.adapter.ManagerCenterAdapter2;
import com.evredex.swappmarket.base.BaseFragment;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.ConfigChangeEvent;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class AppTabFragment extends LazyFragment {
    /**
     * Supplies every list and is set as listener on the download and update adapters; while it is
     * null, loadData and refreshCurrentTab do nothing.
     */
    ManagerCenterHelper model;
    /**
     * Each adapter is built by the first refresh of its tab and reused on later refreshes.
     */
    ManagerCenterAdapter2 updateAdapter;
    DownloadTaskAdapter downloadAdapter;
    AppUninstallAdapter uninstallAdapter;
    RecyclerView recyclerView;
    /**
     * Empty-state layout, set up per tab in initEmptyView and passed to whichever adapter gets
     * built.
     */
    View emptyView;
    /**
     * Set in onAttach; stays null when the context does not implement DataListener, because the
     * failed cast is only logged.
     */
    DataListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (DataListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback to the host activity, called by showUpdateTab with the installed list whenever that
     * list is non-empty.
     */
    public interface DataListener {
        void onListLoaded(List<UpgradeAppEntity> list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so initView and its lookups run
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manager_center_app, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not only while its view exists, so events
        // can arrive while the tab is off screen.
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update tab also re-shows the auto-install row of an existing adapter; the uninstall
        // tab does not reload here.
        switch (getType()) {
            case 0:
                loadData();
                break;
            case 1:
                loadData();
                if (updateAdapter != null) {
                    updateAdapter.showAutoInstallRow(recyclerView);
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        initEmptyView();
    }

    @Override
    protected void loadData() {
        // Needs both the model from setModel and an inflated view, and refreshes only while the
        // tab is visible to the user; the refresh itself runs 300 ms later on the main-thread
        // handler.
        if ((model != null) && rootView != null) {
            if (userVisible) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshCurrentTab();
                    }
                }, 300);
            }
        }
    }

    private void initEmptyView() {
        // The list view is looked up here, so initEmptyView has to run before any refresh uses
        // recyclerView.
        recyclerView = (RecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        emptyView = findViewById(R.id.empty_layout);
        ImageView img = (ImageView) findViewById(R.id.empty_img);
        switch (getType()) {
            case 0:
                TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_txt);
                // Only the download tab shows the back-home button; its click starts IndexActivity
                // with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an existing
                // instance, and passes 0 as the current extra.
                emptyView.findViewById(R.id.empty_back_home).setVisibility(View.VISIBLE);
                emptyTxt.setText(Html.fromHtml("还没有入你法眼的应用"));
                img.setImageResource(R.drawable.bg_empty_download);
                emptyView.findViewById(R.id.empty_back_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), IndexActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("current", 0);
                        getActivity().startActivity(intent);
                    }
                });
                break;
            case 1:
                ((TextView) emptyView.findViewById(R.id.empty_txt)).setText("太棒啦，你的应用都是最新哒~");
                img.setImageResource(R.drawable.bg_empty_update);
                break;
            case 2:
                ((TextView) emptyView.findViewById(R.id.empty_txt)).setText("当前无卸载应用呦~");
                img.setImageResource(R.drawable.bg_empty_uninstall);
                break;
        }
    }

    private void refreshCurrentTab() {
        // Checked again because event handlers call this directly, without going through
        // loadData's checks.
        if (model == null) return;
        switch (getType()) {

            case 0:
                showDownloadTab(); //下载应用
                break;
            case 1:
                showUpdateTab(); //待更新应用
                break;
            case 2:
                showUninstallTab();//卸载应用
                break;
        }
    }

    private void showDownloadTab() {
        List<DownloadAppInfo> downloadList = model.getDownloadingItems(); //待下载应用
        List<DownloadAppInfo> finishedList = model.getFinishedItems(); //已完成应用
        // A null list counts as size 0. The model's setTabCounts gets an empty array when no
        // adapter exists yet or the size differs from the adapter's downloading count; for example
        // 3 downloading items against an adapter count of 2 triggers it.
        int size = (downloadList == null) ? 0 : downloadList.size();
        if (downloadAdapter == null || size != downloadAdapter.getDownloadingCount()) {
            model.setTabCounts(new int[]{});
        }
        if (downloadAdapter == null) {
            downloadAdapter = new DownloadTaskAdapter(context, downloadList, finishedList, emptyView);
            downloadAdapter.setChangeListener(model);
            recyclerView.setAdapter(downloadAdapter);
        } else {
            downloadAdapter.updateData(downloadList, finishedList);
        }
    }

    private void showUpdateTab() {
        List<UpgradeAppEntity> installedList = model.getInstalledItems(); //已经安装的应用
        List<UpgradeAppEntity> updateList = model.getUpdateItems(); //待更新的应用
        // Same check as the download tab, comparing the installed list's size with the adapter's
        // update count.
        int size = (installedList == null) ? 0 : installedList.size();
        if (updateAdapter == null || size != updateAdapter.getUpdateCount()) {
            model.setTabCounts(new int[]{});
        }
        if (updateAdapter == null) {
            updateAdapter = new ManagerCenterAdapter2(context, installedList, updateList, emptyView);
            updateAdapter.setListener(model);
            recyclerView.setAdapter(updateAdapter);
        } else {
            updateAdapter.updateData(installedList, updateList);
        }

        // A non-empty installed list is reported to the host and gives the list 48 dp of bottom
        // padding, converted to pixels; an empty list leaves the padding as it was.
        if (size > 0) {
            host.onListLoaded(installedList);
            if (recyclerView != null) recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), DimenUtil.dp2px(48.0F));
        }
        // Runs on every refresh, including the first one right after the adapter was attached.
        updateAdapter.showAutoInstallRow(recyclerView);
    }

    private void showUninstallTab() {
        // There is no count check on this tab; the history list either seeds a new adapter or
        // replaces the items of the existing one.
        ArrayList<InstallAppInfo> uninstalledList = model.getHistoryItems();
        if (uninstallAdapter == null) {
            uninstallAdapter = new AppUninstallAdapter(context, uninstalledList, emptyView);
            recyclerView.setAdapter(uninstallAdapter);
        } else {
            uninstallAdapter.updateItems(uninstalledList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread) public void onPackageChangeEvent(PackageChangeEvent event) {
        // The download and update tabs rebuild the whole list 3000 ms after an event with action
        // 0. The uninstall tab edits its adapter in place instead: it removes the app on action 1
        // and inserts it on action 0. It ignores events that arrive before its adapter exists,
        // that are not valid, or that carry no app.
        switch (getType()) {
            case 0:
            case 1:
                if (event.action == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshCurrentTab();
                        }
                    }, 3000);
                }
                break;
            case 2:
                if (uninstallAdapter != null && event.isValid() && event.installApp != null) {
                    if (event.action == 1) {
                        uninstallAdapter.removeApp(event.installApp);
                    } else if (event.action == 0) {
                        uninstallAdapter.insertApp(event.installApp);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread) public void onUpdateChengeEvent(ConfigChangeEvent event) {
        // Only the update tab reacts, by redrawing its adapter after a delay.
        if (getType() == 1) {
            notifyAdapterChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread) public void onDownloadProcessEvent(AppMatch event) {
        switch (getType()) {
            case 0:
                DownloadAppInfo detail = event.getApp();
                // Only a download that enters the waiting or deleting state triggers a full
                // refresh, and only on the download tab; other progress events are ignored here.
                if (detail != null && (detail.isStateWaiting() || detail.isStateDeleting())) {
                    refreshCurrentTab();
                }
                break;
        }
    }

    /**
     * Returns the fragment so that creation and injection can be chained; until it is called no
     * data can load.
     */
    public BaseFragment setModel(ManagerCenterHelper helper) {
        model = helper;
        return this;
    }

    /**
     * Created when the fragment is constructed, so it posts to the looper of the thread that built
     * the fragment.
     */
    Handler handler = new Handler();

    /**
     * Redraws the current tab's adapter 300 ms later without reloading data; the uninstall tab,
     * and tabs whose adapter does not exist yet, are skipped.
     */
    public void notifyAdapterChanged() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (getType()) {
                    case 0:
                        if (downloadAdapter != null) downloadAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        if (updateAdapter != null) updateAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }, 300);
    }
}
