/*
 * Lists the user's download history. Signed-in users page through it from the server ten items at
 * a time; signed-out users get the locally cached downloads list. onRetry picks the source and
 * serves the first load, scroll paging, error retries and reloads, while reload clears the
 * adapter, resets the page and calls onRetry after a delay. updateHistoryItem sends a single
 * operation for one app and removes that app from the adapter on success. Package events for
 * tracked downloads and failed-login events trigger reloads, and the activity, cast to HistoryHost
 * in onAttach, is passed to the adapter.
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
import com.evredex.swappmarket.adapter.ManagerCenterAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.event.DownloadState;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.listener.LoadMoreScrollListener;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

import rx.functions.Action1;

/**
 * 管理中心-历史记录列表
 */
public class HistoryFragment extends LazyFragment {
  /**
   * Null when the attached context does not implement HistoryHost, because the failed cast is only
   * logged.
   */
  private HistoryHost host;
  private RecyclerView recyclerView;
  /**
   * Next server page to request, starting at 1 and advanced only after an OK response.
   */
  private int page = 1;
  private ManagerCenterAdapter adapter;
  private ViewGroup emptyLayout;
  private LoadMoreScrollListener scrollListener;
  private ViewGroup loadingLayout;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_manager_center_app, container, false);
      initView();
    }
    return rootView;
  }

  @Override protected void loadData() {
    // Only the first call schedules retryLoadDelayed; the flag stays set afterwards unless
    // something else clears it.
    if (!isNetworkRetry) {
      retryLoadDelayed();
    }
    isNetworkRetry = true;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      host = (HistoryHost) context;
    } catch (Exception e) {
      e.printStackTrace();
    }
    EventBusUtil.register(this);
  }

  @Override public void onDetach() {
    super.onDetach();
    EventBusUtil.unregister(this);
  }

  /**
   * Implemented by the hosting activity; this class never calls it itself and only passes host to
   * the adapter.
   */
  public interface HistoryHost {
    void onAdapterCreated(ManagerCenterAdapter adapter);
  }

  private void initView() {

    initList();
  }

  private void initList() {
    initEmptyView();

    recyclerView = (RecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(linearLayoutManager);
    // The adapter gets the fragment itself, the empty layout and the host, so initEmptyView has to
    // run first to supply emptyLayout.
    adapter = new ManagerCenterAdapter(context, this, emptyLayout, host);
    recyclerView.setAdapter(adapter);

    // Loads triggered by scrolling go through onRetry, the same path as the first load.
    recyclerView.addOnScrollListener(scrollListener = new LoadMoreScrollListener(linearLayoutManager) {
      @Override protected void loadMore() {
        onRetry();
      }
    });
    loadingLayout = (ViewGroup) findViewById(R.id.loading_layout);
  }

  //歷史记录初始化
  private void initEmptyView() {
    emptyLayout = (ViewGroup) findViewById(R.id.empty_layout);
    ImageView emptyImg = (ImageView) findViewById(R.id.empty_img);
    TextView emptyTxt = (TextView) emptyLayout.findViewById(R.id.empty_txt);

    emptyTxt.setText(Html.fromHtml("当前暂无历史纪录"));
    emptyImg.setImageResource(R.drawable.bg_empty_history);

    emptyLayout.findViewById(R.id.empty_back_home).setVisibility(View.GONE);
  }

  @Override protected void onRetry() {
    if (AppRuntime.hasUserName()) {
      //有用户名就从网络请求数据
      requestHistory();
    } else {
      //没有登录从APP获取数据
      loadLocalHistory();
    }
  }

  private void loadLocalHistory() {
    // Replaces the adapter's contents with the local list and resets page, so a later sign-in
    // starts from the first server page.
    page = 1;
    adapter.setHistoryItems(CollectHistoryCache.getDownloadedList());
  }

  //加载历史数据
  private void requestHistory() {
    // Asks for the page held in page with size 10; nothing is sent while activity is null, and the
    // request carries that activity's task id.
    adaptLayout(loadingLayout);
    AppInfo2.AppDownHistoryManageReq.Builder builder = AppInfo2.AppDownHistoryManageReq.newBuilder().setOperation(AppInfo2.AppDownHistoryManageReq.Operation.LIST).setPage(page).setSize(10);
    if (null != activity) {
      AppRuntime.getInstance()
          .subscribe(activity.getTaskId(), ApiCode.MANAGER_HISTORY.getApiCode(), builder.build(), AppInfo2.AppDownHistoryManageRes.class,
              new Action1<AppInfo2.AppDownHistoryManageRes>() {
                @Override public void call(AppInfo2.AppDownHistoryManageRes appFavouriteManageRes) {
                  handleResponse(appFavouriteManageRes);
                }

                public void handleResponse(AppInfo2.AppDownHistoryManageRes appHistoryManageRes) {
                  if (appHistoryManageRes.getCode() == AppInfo2.Code.OK) {
                    // page advances before the items are appended, so the next scroll load fetches
                    // the following page; a page shorter than ten, for example 4 items, does not
                    // call resetLoading.
                    page++;
                    List<AppInfo.AppLiteDetail> historyList = appHistoryManageRes.getHisListList();
                    adapter.appendApps(historyList);
                    //满一页时才允许继续加载更多
                    if (historyList.size() == 10) {
                      scrollListener.resetLoading();
                    }
                    // Once the adapter holds any item after a page arrives, the list gets 48 dp of
                    // bottom padding, converted to pixels.
                    if (adapter.getItemCount() > 0) {
                      recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(),
                          DimenUtil.dp2px(48.0F));
                    }
                  }
                  // Runs for OK and non-OK codes alike; a non-OK code changes neither page nor the
                  // list.
                  applyLayoutSkin(loadingLayout);
                }
              }, new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                  handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                  applyLayoutSkin(loadingLayout);
                  LoadingErrorViews.showCenterErrorView(loadingLayout, context, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                      LoadingErrorViews.hideErrorView(loadingLayout);
                      onRetry();
                    }
                  });
                  // Loading is re-enabled after the error view is shown. Because page did not
                  // advance, both a retry click and a later scroll request the same page again.
                  scrollListener.resetLoading();
                }
              });
    }
  }

  //请求修改数据
  public void updateHistoryItem(AppInfo2.AppDownHistoryManageReq.Operation operation, final AppInfo.AppLiteDetail app) {
    // Uses the history endpoint with an operation chosen by the caller, keyed by the app's id; the
    // size is set as in list requests and no page is sent.
    AppInfo2.AppDownHistoryManageReq.Builder builder = AppInfo2.AppDownHistoryManageReq.newBuilder().setOperation(operation).setAppId(app.getId()).setSize(10);
    if (null != activity) {
      // The loading indicator is hidden on every outcome: success, non-OK code or error.
      showLoading();
      AppRuntime.getInstance()
          .subscribe(activity.getTaskId(), ApiCode.MANAGER_HISTORY.getApiCode(), builder.build(), AppInfo2.AppDownHistoryManageRes.class,
              new Action1<AppInfo2.AppDownHistoryManageRes>() {
                @Override public void call(AppInfo2.AppDownHistoryManageRes appDownHistoryManageRes) {
                  handleResponse(appDownHistoryManageRes);
                }

                public void handleResponse(AppInfo2.AppDownHistoryManageRes appHistoryManageRes) {
                  if (appHistoryManageRes.getCode() == AppInfo2.Code.OK) {
                    // Only an OK code removes the app from the local list; otherwise the list
                    // stays as it was.
                    adapter.removeItem(app);
                  }
                  hideLoading();
                }
              }, new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                  handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                  hideLoading();
                  // The retry click goes through onRetry, which fetches the list page held in page
                  // rather than repeating this operation.
                  LoadingErrorViews.showErrorView(loadingLayout, context, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                      LoadingErrorViews.hideErrorView(loadingLayout);
                      onRetry();
                    }
                  });
                }
              });
    }
  }

  private void reload() {
    // Clearing the items and resetting page make the delayed onRetry load page 1 into an empty
    // list rather than appending.
    adapter.clearItems();
    page = 1;
    rootView.postDelayed(new Runnable() {
      @Override public void run() {
        onRetry();
      }
    }, 888L);
  }

  @Subscribe(threadMode = ThreadMode.MainThread) public void onPackageChangeEvent(PackageChangeEvent event) {
    if (event.installApp != null) {
      InstallAppInfo appInfo = event.installApp;
      // Only action 0 events count. The list reloads only when the cache store holds a task under
      // the key built from the app's package name and version code; other apps are ignored.
      if (event.action == 0) {
        //如果能在任务列表里找到这个任务，执行刷新任务
        if (AppRuntime.getCacheStore().findByPackageName(DownloadUtils.formatTaskKey(appInfo.getPackageName(), appInfo.getVersionCode())) != null) {
          reload();
        }
      }
    }
  }

  //登录事件
  @Subscribe(threadMode = ThreadMode.MainThread) public void onLoginEvent(DownloadState event) {
    // A failed login event clears the list at once, then reload schedules a fresh load through
    // onRetry, which picks network or local data from the current sign-in state.
    if (event.isFailed()) {
      if (adapter != null) {
        adapter.clearItems();
        reload();
      }
    }
  }
}
