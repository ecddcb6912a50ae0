/*
 * Lists game gift bags in a paged list that mixes several row types, all kept in the shared
 * retryList. The rows are string section headers, single GiftAppItem rows, AppGiftBagList rows of
 * up to three hot picks, and a "loading" footer string. onRetry sends FIRST for page 1 and
 * ALL_PAGE for later pages, along with the installed package names; appendGifts turns each
 * response into rows and advances page. The scroll listener requests further pages and must be
 * reset after each response to allow the next. Package or config change events set needRefresh,
 * and the next onResume calls requestInstalled to rebuild only the installed section at the head
 * of the list.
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
import com.evredex.swappmarket.adapter.GiftAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.event.ConfigChangeEvent;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.model.appinfo.AppGiftBagList;
import com.evredex.swappmarket.model.appinfo.GiftAppItem;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.listener.LoadMoreScrollListener;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppGiftBagRecommendReq;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppGiftBagRecommendRes;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class GiftFragment extends LazyFragment {

  /**
   * One-based page number sent with each request. appendGifts increments it after every successful
   * response, including empty ones.
   */
  private int page = 1;
  private final int pageSize = 20;
  private GiftAdapter adapter;
  /**
   * Number of installed-game rows now shown under installedTitle. addInstalledGifts uses it to
   * remove the old rows before inserting new ones.
   */
  private int installedCount = 0;
  private final String installedTitle = "已装游戏";
  private LoadMoreScrollListener scrollListener;
  /**
   * Set by package or config change events and consumed in onResume, so the installed section is
   * reloaded when the fragment resumes rather than when the event arrives.
   */
  private boolean needRefresh = false;


  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.layout_only_recycleview, container, false);
      isPrepared = true;
      loadData();
    }
    return rootView;
  }

  @Override
  protected void loadData() {
    if (!shouldLoad()) {
      // Events are registered when loading starts and unregistered in onDestroy.
      EventPoster.register(this);
      initViews();
      onRetry();
      this.isNetworkRetry = true;
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventPoster.unregister(this);
  }

  private void initViews() {
    errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
    RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    rv.setLayoutManager(layoutManager);
    adapter = new GiftAdapter(context, retryList);
    rv.setAdapter(adapter);

    // Scrolling near the end calls onRetry, which requests the next ALL_PAGE batch once page is
    // above 1.
    scrollListener = new LoadMoreScrollListener(layoutManager) {
      @Override
      protected void loadMore() {
        onRetry();
      }
    };
    rv.addOnScrollListener(scrollListener);
  }

  /**
   * Rebuilds only the installed section. It sends an INSTALLED request with the current page, size
   * and installed package names, and addInstalledGifts replaces the head of the list with the
   * result instead of appending.
   */
  protected void requestInstalled() {
    //1.获取包名集合
    ArrayList<InstallAppInfo> packInfos = AppRuntime.getConfigCache().snapshotInstalledApps();
    //2.构造请求参数
    AppGiftBagRecommendReq.Builder builder = AppGiftBagRecommendReq.newBuilder().
        setType(AppGiftBagRecommendReq.Type.INSTALLED)
        .setPage(page)
        .setSize(pageSize);

    ArrayList<String> packnames = new ArrayList<>();
    //2.1 获取包名集合
    for (InstallAppInfo info : packInfos) {
      packnames.add(info.getPackageName());
    }
    //2.2设置包名
    AppGiftBagRecommendReq req = builder.addAllPackNames(packnames).build();
    //3.进行网络加载
    AppRuntime.getInstance()
        .subscribe(((Activity) context).getTaskId(), ApiCode.GIFT_RECOMMEND.getApiCode(), req,
            AppGiftBagRecommendRes.class, new Action1<AppGiftBagRecommendRes>() {
              @Override
              public void call(AppGiftBagRecommendRes appGiftBagRecommendRes) {
                handleResult(appGiftBagRecommendRes);
              }

              public void handleResult(AppGiftBagRecommendRes res) {
                retryList.remove("loading");
                addInstalledGifts(res);
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                handleError(throwable);
              }

              public void handleError(Throwable throwable) {
                scrollListener.resetLoading();
              }
            });
  }

  private void addInstalledGifts(AppGiftBagRecommendRes res) {
    if (res.getAllListCount() != 0) {
      scrollListener.resetLoading();
    }
    // This relies on the installed section sitting at the head of the list. The title is removed
    // first, then the old rows that shift to index 0 are removed one by one; with installedCount
    // 2, the title and two rows go.
    if (installedCount != 0) {
      retryList.remove(installedTitle);
      for (int i = 0; i < installedCount; i++) {
        retryList.remove(0);
      }
    }
    // The title goes at 0 and each item is inserted after it, keeping response order: A, B shows
    // as title, A, B.
    if (res.getInstalledListCount() != 0) retryList.add(0, installedTitle);
    // Recorded even when zero, so a later refresh removes no rows.
    installedCount = res.getInstalledListCount();
    for (int i = 0; i < installedCount; i++) {
      retryList.add(1 + i, toGiftItem(res.getInstalledList(i)));
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onRetry() {
    AppGiftBagRecommendReq.Type type;
    // Page 1 uses type FIRST with no footer. Later pages use ALL_PAGE and append a "loading"
    // footer, whose insertion is announced at its own last index.
    if (page == 1) {
      if (retryList.size() != 0) adaptLayout(errorLayout);
      type = AppInfo2.AppGiftBagRecommendReq.Type.FIRST;
    } else {
      retryList.add("loading");
      adapter.notifyItemInserted(retryList.size() - 1);
      type = AppGiftBagRecommendReq.Type.ALL_PAGE;
    }
    //1.获取包名集合
    ArrayList<InstallAppInfo> packInfos = AppRuntime.getConfigCache().snapshotInstalledApps();
    //2.构造请求参数
    AppGiftBagRecommendReq.Builder builder = AppGiftBagRecommendReq.newBuilder().
        setType(type)
        .setPage(page)
        .setSize(pageSize);

    ArrayList<String> packnames = new ArrayList<>();
    //2.1 获取包名集合
    for (InstallAppInfo info : packInfos) {
      packnames.add(info.getPackageName());
    }
    //2.2设置包名
    AppGiftBagRecommendReq req = builder.addAllPackNames(packnames).build();
    //3.进行网络加载
    AppRuntime.getInstance()
        .subscribe(((Activity) context).getTaskId(), ApiCode.GIFT_RECOMMEND.getApiCode(), req,
            AppGiftBagRecommendRes.class, new Action1<AppGiftBagRecommendRes>() {
              @Override
              public void call(AppGiftBagRecommendRes appGiftBagRecommendRes) {
                handleResult(appGiftBagRecommendRes);
              }

              public void handleResult(AppGiftBagRecommendRes res) {
                retryList.remove("loading");
                appendGifts(res);
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                handleError(throwable);
              }

              public void handleError(Throwable throwable) {
                // A failure on page 1 shows the retry view. Later pages just drop the footer, so
                // the rows already loaded stay.
                if (page == 1) {
                  setupRetryView();
                } else {
                  retryList.remove("loading");
                  // After the footer is removed, the list size equals the footer's former index: a
                  // footer at 20 in a list of 21 gives notifyItemRemoved(20).
                  adapter.notifyItemRemoved(retryList.size());
                }
                // Resetting the listener lets a later scroll request the same page again, because
                // page was not advanced.
                scrollListener.resetLoading();
              }
            });
  }

  /**
   * 将礼包信息添加到数据源中
   */
  private void appendGifts(AppGiftBagRecommendRes res) {
    //重置加载
    applyLayoutSkin(errorLayout);

    if (res.getAllListCount() != 0) scrollListener.resetLoading();
    if (res.getInstalledListCount() != 0) {
      //已装游戏
      retryList.add(installedTitle);
      for (int i = 0; i < res.getInstalledListCount(); i++) {
        retryList.add(toGiftItem(res.getInstalledList(i)));
      }
      installedCount = res.getInstalledListCount();
    }
    if (res.getHotRecommendListCount() != 0) {
      //热门推荐
      retryList.add("热门推荐");
      List<GiftAppItem> gifts = new ArrayList<>();
      for (int i = 0; i < res.getHotRecommendListCount(); i++) {
        gifts.add(toGiftItem(res.getHotRecommendList(i)));
        // Hot picks are grouped in threes. With seven items, i of 2 and 5 flush full groups, and
        // the last single item is added after the loop.
        if (i % 3 == 2) {
          retryList.add(new AppGiftBagList(gifts));
          gifts = new ArrayList<>();
        }
      }
      if (gifts.size() != 0) retryList.add(new AppGiftBagList(gifts));
    }
    if (res.getAllListCount() != 0) {
      //全部礼包
      if (page == 1) retryList.add("全部礼包");
      for (int i = 0; i < res.getAllListCount(); i++) {
        retryList.add(toGiftItem(res.getAllList(i)));
      }
    }
    adapter.notifyDataSetChanged();
    // page advances even when the response was empty, so the next load asks for the following
    // page.
    page++;
  }

  private GiftAppItem toGiftItem(AppGiftBagRecommendRes.AppGiftBagRecommend recommend) {
    return new GiftAppItem(recommend.getAppId(), recommend.getLogoUrl(), recommend.getLabel(),
        recommend.getCntTotal(),recommend.getCntUsed(), recommend.getIntro());
  }
  /**
   * Both change events only set the flag, and the reload waits for onResume.
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void onPackageChangeEvent(PackageChangeEvent event){
    needRefresh = true;
  }
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void onUpdateChengeEvent(ConfigChangeEvent event){
    needRefresh = true;
  }

  @Override public void onResume() {
    super.onResume();
    if(needRefresh){
      // The flag is cleared before requesting, so one resume triggers a single reload.
      needRefresh=false;
      requestInstalled();
    }
  }
}
