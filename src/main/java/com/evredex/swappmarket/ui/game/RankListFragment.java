/*
 * Shows one paged ranking list for apps or games, fetching pageSize entries per request and
 * appending them to retryList. The owning pager sets the rank type and index before the view
 * exists, and initType maps getType() to the application or game detail type. onRetry sends the
 * request for the current page, guarded by the loading flag; the scroll listener also calls it for
 * the next page. onRankLoaded appends the results, numbers them with the running rankPosition and
 * advances page. Page 1 uses the full loading layout for progress and errors, while later pages
 * use a temporary "loading" row at the end of the list.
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
import com.evredex.swappmarket.adapter.RankAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.listener.LoadMoreScrollListener;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.List;

import rx.functions.Action1;

public class RankListFragment extends LazyFragment {

    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private RankAdapter adapter;
    /**
     * Next page to request, starting at 1; it advances after every successful response, even an
     * empty one.
     */
    private int page=1;
    private LoadMoreScrollListener scrollListener;

    private AppInfo.RankType rankType;
    private AppInfo.AppDetail.Type detailType;
    private int rankIndex;

    private final int pageSize=20;

    /**
     * True while a request is in flight, so scroll events and retry clicks cannot send overlapping
     * requests.
     */
    private boolean loading=false;

    /**
     * Running count of items shown across all pages, used to number each item.
     */
    private int rankPosition=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.layout_only_recycleview, container, false);
            isPrepared=true;
            initType();
            loadData();
        }
        return rootView;
    }

    private void initType(){
        detailType=getType()==0? AppInfo.AppDetail.Type.APPLICATION: AppInfo.AppDetail.Type.GAME;
    }


    @Override
    protected void loadData() {
        if (shouldLoad())
            return;
        else {
            initViews();
                // Only the first ranking (index 0) requests at once; the others go through
                // retryLoadDelayed.
                if (rankIndex==0)
            onRetry();
            else
                retryLoadDelayed();
            isNetworkRetry=true;
        }
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RankAdapter(context, retryList);
        recyclerView.setAdapter(adapter);
        scrollListener = new LoadMoreScrollListener(layoutManager) {
            @Override
            protected void loadMore() {
                onRetry();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onRetry() {
        // Without a rank type no request can be built, so the loading layout is shown with a click
        // handler that calls onRetry again.
        if(rankType==null){
        adaptLayout(loadingLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return;
    }

        if(loading)
            return;
        loading=true;


        // first page shows the full loading layout, later pages a "loading" row at the end of the list
        if (page==1)
            adaptLayout(loadingLayout);
        else {
            // The "loading" string is added as a list row and later removed by value, in
            // onRankLoaded or in the error callback.
            retryList.add("loading");
            adapter.notifyItemInserted(retryList.size() - 1);

        }

        AppInfo.RankReq rankReq = AppInfo.RankReq.newBuilder()
                .setRankType(rankType)
                .setPage(page)
                .setType(detailType)
                .setPageSize(pageSize)
                .build();
        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
                ApiCode.RANK_APP_INFOS.getApiCode(), rankReq, AppInfo.RankRes.class, new Action1<AppInfo.RankRes>() {

                    @Override

                    public void call(AppInfo.RankRes rankRes) {
                        onRankLoaded(rankRes);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable t) {
                        if (page == 1)
                            adaptLayout(loadingLayout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRetry();
                                }
                            });
                        else {
                            retryList.remove("loading");
                            // After the removal, the list size equals the index the removed last
                            // row had, so this position matches it.
                            adapter.notifyItemRemoved(retryList.size());
                        }
                        loading=false;
                        // Lets the scroll listener trigger loadMore again for the same page, since
                        // page was not advanced.
                        scrollListener.resetLoading();

                    }

                });

    }

    private void onRankLoaded(AppInfo.RankRes rankRes) {
        if (page==1)
            applyLayoutSkin(loadingLayout);
        else
            retryList.remove("loading");
        loading=false;
         List<AppInfo.AppLiteDetail> appList = rankRes.getRank().getAppList();
            for (int i=0;i<appList.size();i++){
                AppDetailItem appDetailItem=toAppItem(appList.get(i));
                // Example: a first page of 20 items is numbered 0 to 19, and the second page
                // starts at 20.
                appDetailItem.setProgress(rankPosition);
                rankPosition++;
                retryList.add(appDetailItem);
            }
        // resetLoading is called only when the page returned items.
        if (appList.size()!=0) {
            adapter.notifyDataSetChanged();
            scrollListener.resetLoading();
        }else {
            // On an empty later page the loading row was already removed above, so only that
            // removal is reported here.
            if (page!=1)
            adapter.notifyItemRemoved(retryList.size());

        }
        page++;
    }

    private AppDetailItem toAppItem(AppInfo.AppLiteDetail appLite) {
        int module = ClickModule.RANK_TOAL.getCode();
        // Passes the one-based position of this ranking in the pager, e.g. index 0 becomes 1.
        return AppDetailItem.fromLiteDetail(appLite, module, rankIndex + 1);
    }

    /**
     * Read in loadData and toAppItem, so it has to be set before the view is created.
     */
    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    /**
     * Read in onRetry; if it is still null there, no request is sent.
     */
    public void setRankType(AppInfo.RankType rankType) {
        this.rankType = rankType;
    }
}
