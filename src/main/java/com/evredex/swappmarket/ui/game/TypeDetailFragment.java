/*
 * Shows the apps of one category and sub-category as a paged list that loads the next page when
 * the user scrolls near the end. The two ids come from the argument bundle made by newInstance and
 * are read before the first load. onRetry requests the current page: page 1 uses the full loading
 * layout, while later pages show a "loading" string placeholder at the end of retryList.
 * appendApps or setupRetryView then removes that placeholder, and page advances only after a
 * non-empty page has been appended. The host must be a TypeDetailActivity, because item conversion
 * reads click data from it.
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
import com.evredex.swappmarket.adapter.AppListAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.activity.TypeDetailActivity;
import com.evredex.swappmarket.ui.listener.LoadMoreScrollListener;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import rx.functions.Action1;

/**
 * 游戏分类列表下面的详情列表
 *
 */
public class TypeDetailFragment extends LazyFragment {

    /**
     * Bundle keys; the first id becomes categoryId and the second becomes subCategoryId.
     */
    private static final String ARG_FIRST_ID = "FIRST_ID";

    private static final String ARG_SECOND_ID = "SECOND_ID";

    /**
     * The next page to request, starting at 1; it grows by one only after a page with at least one
     * app has been added.
     */
    private int page = 1;

    private AppListAdapter adapter;

    private int subCategoryId;

    private int categoryId;

    /**
     * Kept as a field so the success and error paths can call resetLoading on it.
     */
    private LoadMoreScrollListener scrollListener;

    private RelativeLayout loadingLayout;

    public static TypeDetailFragment newInstance(int firstId, int secondId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_FIRST_ID, firstId);
        bundle.putInt(ARG_SECOND_ID, secondId);
        TypeDetailFragment fragment = new TypeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_only_recycleview, container, false);
            isPrepared = true;
            // The ids are read before loadData, so the first request already carries them; without
            // arguments both stay 0.
            readArguments();
            loadData();
        }
        return rootView;
    }


    @Override
    protected void loadData() {
        if (!shouldLoad()) {
            initViews();
            retryLoadDelayed();
            isNetworkRetry = true;
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getInt(ARG_FIRST_ID);
            subCategoryId = bundle.getInt(ARG_SECOND_ID);
        }
    }

    private void initViews() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rv.setLayoutManager(manager);
        adapter = new AppListAdapter(context, retryList);
        rv.setAdapter(adapter);
        // Scrolling near the end calls onRetry, which requests whatever page currently holds.
        scrollListener = new LoadMoreScrollListener(manager) {
            @Override
            protected void loadMore() {
                onRetry();
            }
        };
        rv.addOnScrollListener(scrollListener);
    }


    @Override
    protected void onRetry() {
        if (page == 1) {
            adaptLayout(loadingLayout);
        } else {
            // Later pages append this string as a footer placeholder and report its last position
            // as inserted; appendApps and setupRetryView later remove it by value.
            retryList.add("loading");
            adapter.notifyItemInserted(retryList.size() - 1);
        }
        AppInfo.CategoryAppListReq request = AppInfo.CategoryAppListReq.newBuilder()
                .setCategoryId(categoryId)
                .setSubCategoryId(subCategoryId)
                .setPage(page)
                .build();
        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
                ApiCode.TYPE_LIST_APPS.getApiCode(),
                request,
                AppInfo.CategoryAppListRes.class,
                new Action1<AppInfo.CategoryAppListRes>() {
                    @Override
                    public void call(AppInfo.CategoryAppListRes appListRes) {
                        handleResult(appListRes);
                    }

                    public void handleResult(AppInfo.CategoryAppListRes appListRes) {
                        appendApps(appListRes);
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


    @Override
    protected void setupRetryView() {
        // Resets the scroll listener so that scrolling can start another load after a failure.
        scrollListener.resetLoading();
        // A failure on the first page shows the tappable retry layout. A failure on a later page
        // only drops the footer, leaving the loaded items and page unchanged, so the next scroll
        // asks for the same page again.
        if (page == 1) {
           applyLayoutSkin(loadingLayout);
           adaptLayout(loadingLayout, new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   onRetry();
               }
           });
        } else {
            retryList.remove("loading");
            // After removal the size equals the footer's old index: 20 items plus a footer at
            // position 20 becomes size 20, so position 20 is reported removed.
            adapter.notifyItemRemoved(retryList.size());
        }
    }


    /**
     * 添加APP数据
     */
    private void appendApps(AppInfo.CategoryAppListRes appListRes) {
        if (page == 1) {
            applyLayoutSkin(loadingLayout);
        } else {
            retryList.remove("loading");
        }
        // An empty page ends the load with a toast; page is not advanced, and resetLoading is not
        // called on this path.
        if (appListRes.getAppCount() == 0) {
            ToastUtils.showToast("到底了");
            if (page != 1) {
                adapter.notifyItemRemoved(retryList.size());;
            }
            return;
        }
        scrollListener.resetLoading();
        if (page != 1) {
            adapter.notifyItemRemoved(retryList.size());
        }
        // New items start where the footer was. With 20 items and 10 new apps, positions 20 to 29
        // are reported inserted and page moves from 3 to 4.
        int start = retryList.size();
        for (int i = 0;i<appListRes.getAppCount();i++) {
            AppInfo.AppLiteDetail detail = appListRes.getApp(i);
            retryList.add(toItem(detail));
        }
        adapter.notifyItemRangeInserted(start, appListRes.getAppCount());
        page++;
    }


    /**
     * 转化为ITEM
     */
    private AppDetailItem toItem(AppInfo.AppLiteDetail detail) {
        // This cast fails unless the host is a TypeDetailActivity; subCategoryId is passed as the
        // item's id argument.
        TypeDetailActivity activity = (TypeDetailActivity) context;
        return AppDetailItem.fromLiteDetail(detail, activity.getClickPosCode(), subCategoryId, activity.getClickPos1(), activity.getFirstFlag());
    }


}
