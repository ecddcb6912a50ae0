/*
 * Shows the newest-games tab as one vertical list filled from a single server request.
 * onCreateView inflates the layout once and calls loadData, which builds the list and its adapter
 * over the shared retryList and then schedules the first request through retryLoadDelayed. onRetry
 * sends a GAME_NEW tab request. On success, showTabs replaces the list contents with parsed
 * containers; on failure, setupRetryView takes over. Scrolling to the end only shows a toast, so
 * this tab loads no further pages.
 */
package com.evredex.swappmarket.ui.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.FindAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.listener.IdleLoadMoreListener;
import com.evredex.swappmarket.utils.AppContainerParser;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import rx.functions.Action1;

/**
 * 最新界面
 *
 */

public class GameNewFragment extends LazyFragment  {

    /**
     * Created in initViews over retryList, so showTabs can refill that list and then notify this
     * adapter; it is null until initViews has run.
     */
    private FindAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the layout is inflated and loading started
        // only on the first call; later calls return the existing view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_only_recycleview, container, false);
            // Marked prepared before loadData, whose shouldLoad check runs right after.
            isPrepared = true;
            loadData();
        }
        return rootView;
    }

    @Override
    protected void loadData() {
        // Views and the first request are set up only when shouldLoad() returns false, and
        // isNetworkRetry is set once the request has been scheduled.
        if (!shouldLoad()) {
            initViews();
            retryLoadDelayed();
            isNetworkRetry = true;
        }
    }


    private void initViews() {
        errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rv.setLayoutManager(manager);
        adapter = new FindAdapter(context, retryList);
        rv.setAdapter(adapter);
        rv.setFocusable(false);
        // Reaching the list end only shows a toast; no further page is requested for this tab.
        rv.addOnScrollListener(new IdleLoadMoreListener(manager) {
            @Override
            protected void loadMore() {
                ToastUtils.showToast("到底了");
            }
        });
    }


    @Override
    protected void onRetry() {
        // isRetried stops a second request while one is running. It is cleared in the success
        // handler, and on error by setupRetryView.
        if (isRetried) {
            return;
        }
        isRetried = true;
        adaptLayout(errorLayout);
        // The request carries only the GAME_NEW kind and no paging value.
        AppInfo.AppTabReq request = AppInfo.AppTabReq.newBuilder()
                .setKind(AppInfo.AppTabReq.Kind.GAME_NEW)
                .build();
        // The task id of the hosting Activity is sent with the request, so context must be an
        // Activity here.
        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
                ApiCode.TAB_APP_INFOS.getApiCode(),
                request,
                AppInfo.AppTabRes.class,
                new Action1<AppInfo.AppTabRes>() {
                    @Override
                    public void call(AppInfo.AppTabRes appTabRes) {
                        handleResult(appTabRes);
                    }

                    public void handleResult(AppInfo.AppTabRes appTabRes) {
                        showTabs(appTabRes);
                        applyLayoutSkin(errorLayout);
                        // The flag is cleared last, after the list and layout are updated, so a
                        // new request can start only once this response has been applied.
                        isRetried = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        setupRetryView();
                    }
                }
        );
    }

    /**
     * 显示页面
     */
    private void showTabs(AppInfo.AppTabRes appTabRes) {
        AppContainerParser parser = AppContainerParser.getInstance();
        // The list is cleared before parsing, so each successful response replaces the tab
        // contents instead of adding to them; an empty container list leaves the adapter with
        // nothing to show.
        retryList.clear();
        parser.parseContainers(appTabRes.getContainerList(), retryList, ClickModule.GAME_NEW.getCode());
        adapter.notifyDataSetChanged();
    }





}
