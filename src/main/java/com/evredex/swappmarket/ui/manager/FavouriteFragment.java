/*
 * Lists the user's favourite apps. Signed-in users page through them from the server ten at a
 * time, with each page appended as the list scrolls; signed-out users get the locally cached list
 * all at once. onRetry picks the source and is the single entry point for the first load, scroll
 * paging, error retries and reloads. A reload clears the adapter, resets the page and calls
 * onRetry after a delay; detail events, login events and the TaskCallback execute hook all trigger
 * it.
 */
package com.evredex.swappmarket.ui.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.FavoriteListAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.event.AppDetailEvent;
import com.evredex.swappmarket.event.DownloadState;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.receiver.delegate.TaskCallback;
import com.evredex.swappmarket.ui.listener.LoadMoreScrollListener;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

import rx.functions.Action1;

/**
 * 管理中心-收藏存档列表
 */
public class FavouriteFragment extends LazyFragment implements TaskCallback {
  private RecyclerView recyclerView;
  private ViewGroup emptyLayout;
  private FavoriteListAdapter adapter;
  private LoadMoreScrollListener scrollListener;
  /**
   * Next server page to request, counted from 1; it advances only after an OK response and goes
   * back to 1 on reload and on the local path.
   */
  private int page = 1;
  private ViewGroup loadingLayout;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_manager_center_app, container, false);
      initView();
    }
    return rootView;
  }

  /**
   * isNetworkRetry is set after the first call, so later calls skip retryLoadDelayed unless
   * something else clears the flag.
   */
  @Override protected void loadData() {
    if (!isNetworkRetry) {
      retryLoadDelayed();
    }
    isNetworkRetry = true;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    EventBusUtil.register(this);
  }

  @Override public void onDetach() {
    super.onDetach();
    EventBusUtil.unregister(this);
  }

  private void initView() {
    initList();
  }

  private void initList() {
    initEmptyView();
    recyclerView = (RecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(linearLayoutManager);
    // The adapter receives the empty layout that initEmptyView has just set up.
    adapter = new FavoriteListAdapter(context, emptyLayout);
    recyclerView.setAdapter(adapter);

    // Loads triggered by scrolling go through onRetry, the same path as the first load.
    recyclerView.addOnScrollListener(scrollListener = new LoadMoreScrollListener(linearLayoutManager) {
      @Override protected void loadMore() {
        onRetry();
      }
    });

    loadingLayout = (ViewGroup) findViewById(R.id.loading_layout);
  }

  @Override protected void onRetry() {
    if (AppRuntime.hasUserName()) {
      //有用户名就从网络请求数据
      requestFavourites();
    } else {
      //没有登录从APP获取数据
      loadLocalFavourites();
    }
  }

  private void loadLocalFavourites() {
    // The local list replaces the adapter's contents and page is reset, so a later sign-in starts
    // from the first server page.
    page = 1;
    adapter.setFavorites(CollectHistoryCache.getCollectedList());
  }

  private void requestFavourites() {
    // Asks for the page held in page with size 10; the request is sent only while activity is
    // non-null and carries that activity's task id.
    adaptLayout(loadingLayout);
    AppInfo2.AppFavouriteManageReq.Builder builder = AppInfo2.AppFavouriteManageReq.newBuilder().setOperation(AppInfo2.AppFavouriteManageReq.Operation.LIST).setPage(page).setSize(10);
    if (null != activity) {
      AppRuntime.getInstance()
          .subscribe(activity.getTaskId(), ApiCode.MANAGER_FAVORITE.getApiCode(), builder.build(), AppInfo2.AppFavouriteManageRes.class,
              new Action1<AppInfo2.AppFavouriteManageRes>() {
                @Override public void call(AppInfo2.AppFavouriteManageRes appFavouriteManageRes) {
                  handleResponse(appFavouriteManageRes);
                }

                public void handleResponse(AppInfo2.AppFavouriteManageRes appFavouriteManageRes) {
                  if (appFavouriteManageRes.getCode() == AppInfo2.Code.OK) {
                    // page advances before the items are appended, so the next scroll load asks
                    // for the following page; a page of 7 items does not call resetLoading.
                    page++;
                    List<AppInfo.AppLiteDetail> favList = appFavouriteManageRes.getFavListList();
                    adapter.appendApps(favList);
                    //满一页时才允许继续加载更多
                    if (favList.size() == 10) {
                      scrollListener.resetLoading();
                    }
                  }
                  // Runs for OK and non-OK codes alike; a non-OK code leaves both page and the
                  // list unchanged.
                  applyLayoutSkin(loadingLayout);
                }
              }, new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                  handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                  // Loading is re-enabled so that a later scroll can try again. Because page did
                  // not advance, the error view's click requests the same page once more.
                  scrollListener.resetLoading();
                  applyLayoutSkin(loadingLayout);
                  LoadingErrorViews.showCenterErrorView(loadingLayout, context, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                      LoadingErrorViews.hideErrorView(loadingLayout);
                      onRetry();
                    }
                  });
                }
              });
    }
  }

  private void initEmptyView() {
    emptyLayout = (ViewGroup) findViewById(R.id.empty_layout);

    ImageView emptyImg = (ImageView) findViewById(R.id.empty_img);
    TextView emptyTxt = (TextView) emptyLayout.findViewById(R.id.empty_txt);

    emptyTxt.setText(Html.fromHtml("你的收藏夹空空如也~"));
    emptyImg.setImageResource(R.drawable.bg_empty_favourite);

    emptyLayout.findViewById(R.id.empty_back_home).setVisibility(View.GONE);
  }

  private void reload() {
    // Clearing the items and resetting page first make the delayed onRetry fetch page 1 into an
    // empty list instead of appending to old items.
    adapter.clearItems();
    page = 1;
    rootView.postDelayed(new Runnable() {
      @Override public void run() {
        onRetry();
      }
    }, 888L);
  }

  @Subscribe(threadMode = ThreadMode.MainThread) public void onEvent(AppDetailEvent event) {
    if (event != null) {
      // A successful detail event reloads the whole list; otherwise the event's detail is passed
      // to the adapter's onResult.
      if (event.success) {
        reload();
      } else {
        adapter.onResult(event.detail);
      }
    }
  }

  //登录事件
  @Subscribe(threadMode = ThreadMode.MainThread) public void onLoginEvent(DownloadState event) {
    if (event.isFinished()) {
      //登录成功
      if (adapter != null) {
        reload();
      }
    }
  }

  /**
   * TaskCallback hook; reloads the list in the same way as the events above.
   */
  @Override public void execute() {
    reload();
  }
}
