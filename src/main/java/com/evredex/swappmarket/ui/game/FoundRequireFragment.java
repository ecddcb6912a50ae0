/*
 * Shows the must-install list for apps or games, built from a response that holds a banner URL and
 * a list of titled containers. loadData sets up the list and sends the request at once. On
 * success, populateRequires appends a PackageKey header for the banner, then for each container
 * its title string (if non-empty) followed by one AppSummary per item. retryList therefore holds
 * mixed item types, in display order, for the adapter.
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
import com.evredex.swappmarket.adapter.MustInstallAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.model.appinfo.AppSummary;
import com.evredex.swappmarket.model.appinfo.PackageKey;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.listener.IdleLoadMoreListener;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class FoundRequireFragment extends LazyFragment {

    private MustInstallAdapter lAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.layout_only_recycleview, container, false);
            isPrepared=true;
            loadData();

        }
        return rootView;
    }

    /**
     * preform actual data loading
     */
    @Override
    protected void loadData() {
        if (shouldLoad()) {
            return;
        }
        initViews();
        onRetry();
        isNetworkRetry=true;
    }

    /**
     * initialization for ui layout
     */
    private void initViews() {
        errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        RecyclerView mRv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager mLlManager = new LinearLayoutManager(context);
        mRv.setLayoutManager(mLlManager);
        // The adapter is built on retryList itself, so populateRequires only has to add to the
        // list and notify.
        lAdapter = new MustInstallAdapter(context, retryList);
        mRv.setAdapter(lAdapter);
        mRv.setFocusable(false);
        mRv.addOnScrollListener(new IdleLoadMoreListener(mLlManager) {
            @Override
            protected void loadMore() {
                ToastUtils.showToast("到底了");
            }
        });

    }

    /**
     * retry logic for ui
     */
    @Override
    protected void onRetry() {
        // There is no isRetried guard here, so each call, including a retry from the error view,
        // sends a new request.
        adaptLayout(errorLayout);
        AppInfo2.AppFoundRequireReq.Kind kind = getType() == 0 ?
                AppInfo2.AppFoundRequireReq.Kind.APP_REQUIRE : AppInfo2.AppFoundRequireReq.Kind.GAME_REQUIRE;
        final AppInfo2.AppFoundRequireReq appFoundRequire = AppInfo2.AppFoundRequireReq.newBuilder()
                .setType(kind)
                .build();

        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
                ApiCode.FIND_MUST.getApiCode(), appFoundRequire, AppInfo2.AppFoundRequireRes.class,
                new Action1<AppInfo2.AppFoundRequireRes>() {

                    @Override
                    public void call(AppInfo2.AppFoundRequireRes appFoundRequireRes) {
                        populateRequires(appFoundRequireRes);
                        applyLayoutSkin(errorLayout);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable t) {
                        setupRetryView();
                    }

                });

    }

    private void populateRequires(AppInfo2.AppFoundRequireRes appFoundRequireRes) {
        // The banner header is always the first entry this response adds, even when the response
        // carries no containers.
        PackageKey header = new PackageKey(appFoundRequireRes.getBannerUrl());
        retryList.add(header);
        List<AppInfo.AppContainer> appContainerList = appFoundRequireRes.getRequireListList();
        int size = appContainerList.size();
        // Example: a banner plus a container titled "A" with three items and one titled "" with
        // two items adds 1 + 1 + 3 + 2 = 7 entries, with the empty title skipped.
        for (int i = 0; i < size; i++) {
            AppInfo.AppContainer container = appContainerList.get(i);
            if (!container.getTitle().isEmpty())
                retryList.add(container.getTitle());
            retryList.addAll(buildContainerItems(container));
        }
        lAdapter.notifyDataSetChanged();
    }


    /**
     * Returns a raw List of AppSummary values, one per container item in order; an empty container
     * gives an empty list.
     */
    private List buildContainerItems(AppInfo.AppContainer appContainer) {
        List items = new ArrayList();
        int size = appContainer.getItemCount();
        for (int i = 0; i < size; i++) {
            AppInfo.AppContainer.AppItem item = appContainer.getItem(i);
            // Each summary carries the item fields plus the find-must-install click module and the
            // container id, with the constants 1 and 2 passed as they are.
            AppSummary summary = new AppSummary(item.getBackgroundColor(), item.getAppId(),
                    item.getAppName(), item.getPackageName(), item.getCntDownload(),
                    item.getSize(), item.getLogoUrl(), item.getDownUrl(), item.getIntro(),
                    item.getVersionCode(), item.getMd5(), ClickModule.FIND_MUST_INSTALL.getCode(),
                    appContainer.getId(), 1, 2);
            items.add(summary);
        }
        return items;
    }
}
