/*
 * Shows the must-install list for apps or games in a vertical list. The request kind and
 * click-report module come from getType(): 0 means apps, and any other value means games.
 * onCreateView inflates the layout once and calls loadData, which builds the list views and then
 * schedules the request through retryLoadDelayed. onRetry sends the tab request, and on success
 * showContainers rebuilds retryList from the response containers; the adapter shows them because
 * it was built on that same list.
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

public class AppRequireListFragment extends LazyFragment {

    /**
     * Created in initViews over retryList; showContainers uses it, so initViews has to run before
     * any response arrives.
     */
    private FindAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so inflation and the first load happen once
        // per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_only_recycleview, container, false);
            isPrepared = true;
            loadData();

        }
        return rootView;
    }

    @Override
    protected void loadData() {
        // Returns without building views or loading anything when shouldLoad() is true.
        if (shouldLoad()) {
            return;
        }
        initViews();
        retryLoadDelayed();
        isNetworkRetry = true;
    }

    @Override
    protected void onRetry() {
        // isRetried stops a second request while one is in flight, and only the success callback
        // clears it.
        if (isRetried)
            return;
        isRetried = true;
        adaptLayout(errorLayout);
        AppInfo.AppTabReq.Kind kind = getType() == 0 ? AppInfo.AppTabReq.Kind.APP_REQUIRE :
                AppInfo.AppTabReq.Kind.GAME_REQUIRE;
        AppInfo.AppTabReq appTabReq = AppInfo.AppTabReq.newBuilder()
                .setKind(kind)
                .build();
        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
        ApiCode.TAB_APP_INFOS.getApiCode(), appTabReq, AppInfo.AppTabRes.class, new Action1<AppInfo.AppTabRes>() {
            @Override
            public void call(AppInfo.AppTabRes appTabRes) {
                showContainers(appTabRes);
                applyLayoutSkin(errorLayout);
                isRetried = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                setupRetryView();
            }
        });
    }


    private void showContainers(AppInfo.AppTabRes tabRes) {
        AppContainerParser parser = AppContainerParser.getInstance();
        int module = (getType()==0?ClickModule.APP_MUST_INSTALL.getCode():ClickModule.GAME_MUST_PLAY.getCode());
        // Clearing before parsing replaces the whole list on each response instead of appending to
        // it.
        retryList.clear();
        parser.parseContainers(tabRes.getContainerList(), retryList, module);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        RecyclerView mRv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager mLlManager = new LinearLayoutManager(context);
        mRv.setLayoutManager(mLlManager);
        adapter = new FindAdapter(context, retryList);
        mRv.setAdapter(adapter);
        mRv.setFocusable(false);
        mRv.addOnScrollListener(new IdleLoadMoreListener(mLlManager) {
            @Override
            protected void loadMore() {
                // The list is not paged, so reaching the end only shows a toast and requests
                // nothing more.
                ToastUtils.showToast("到底了");
            }
        });
    }


}
