/*
 * Shows a chained ranking list where each load fetches a different board rather than a further
 * page. pageIndex walks rankTypes, and each board's first page of up to 20 apps becomes a titled
 * header holding the top three, plus one row per remaining app. The first board uses the
 * full-screen loading layout, while later boards, triggered by the scroll listener, show a
 * "loading" footer. Loading stops once pageIndex has passed all five boards. Success and failure
 * both reset the scroll listener, but only success advances pageIndex.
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
import com.evredex.swappmarket.model.appinfo.AppListHolder;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.listener.LoadMoreScrollListener;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class RankFragment extends LazyFragment {


  private RecyclerView recyclerView;
  private RelativeLayout loadingLayout;

  /**
   * Index into rankNames and rankTypes for the next board to fetch. It runs from 0 up to 5, where
   * onRetry stops.
   */
  private int pageIndex = 0;
  private final int pageSize = 20;

  /**
   * rankNames and rankTypes are parallel arrays: index i gives the header title and the request
   * type of the same board, so both must keep the same length and order.
   */
  private String[] rankNames;
  private AppInfo.RankType[] rankTypes;

  private AppInfo.AppDetail.Type detailType;
  private int rankCode;
  private LoadMoreScrollListener scrollListener;
  private RankAdapter adapter;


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
      initViews();
      retryLoadDelayed();
      isNetworkRetry = true;
    }
  }

  private void initViews() {

    rankNames = new String[]{"下载榜", "飙升榜", "热搜榜", "新锐榜", "月榜"};
    rankTypes = new AppInfo.RankType[]{AppInfo.RankType.DOWN, AppInfo.RankType.SPEED, AppInfo.RankType.SEARCH,
        AppInfo.RankType.NEW, AppInfo.RankType.MONTH
    };

    // A getType() of 0 selects applications and APP_RANK reporting. Any other value, such as 1
    // from the game pager, selects games.
    detailType = getType() == 0 ? AppInfo.AppDetail.Type.APPLICATION : AppInfo.AppDetail.Type.GAME;
    rankCode = getType() == 0 ? ClickModule.APP_RANK.getCode() : ClickModule.GAME_RANK.getCode();
    loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
    recyclerView = (RecyclerView) findViewById(R.id.rv);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new RankAdapter(context, retryList);
    adapter.setShowHeader(true);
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
    // Every board has been loaded, so further scroll triggers do nothing.
    if (pageIndex == rankNames.length) {
      return;
    }
    if (pageIndex == 0) {
      adaptLayout(loadingLayout);
    } else {
      retryList.add("loading");
      adapter.notifyItemInserted(retryList.size() - 1);
    }

    // Always page 1 of the current board; paging happens across boards, not within one.
    AppInfo.RankReq rankReq = AppInfo.RankReq.newBuilder()
        .setRankType(rankTypes[pageIndex])
        .setPage(1)
        .setType(detailType)
        .setPageSize(pageSize)
        .build();

    AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
        ApiCode.RANK_APP_INFOS.getApiCode(),
        rankReq, AppInfo.RankRes.class, new Action1<AppInfo.RankRes>() {
          @Override
          public void call(AppInfo.RankRes rankRes) {
            handleResult(rankRes);
          }

          public void handleResult(AppInfo.RankRes rankRes) {
            // Only the first board showed the full-screen loading layout, so only it needs
            // restoring.
            if (pageIndex == 0) {
              applyLayoutSkin(loadingLayout);
            }

            int appCount = rankRes.getRank().getAppCount();
            // Every result resets the scroll listener and advances pageIndex. An empty result
            // only drops the footer.
            if (appCount > 0) {
              scrollListener.resetLoading();
              addRankItems(rankRes);
              pageIndex++;
            } else {
              // remove returns false when no footer was added, as on the first board, so no
              // removal is announced then.
              if (retryList.remove("loading")) {
                adapter.notifyItemRemoved(retryList.size());
              }
              scrollListener.resetLoading();
              pageIndex++;
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            handleError(throwable);
          }

          // On failure pageIndex stays put. The same board is requested again by the retry button
          // on the first board, or by the next scroll on later ones.
          public void handleError(Throwable ex) {
            if (pageIndex == 0) {
              applyLayoutSkin(loadingLayout);
            } else {
              retryList.remove("loading");
              adapter.notifyItemRemoved(retryList.size());
            }

            scrollListener.resetLoading();

            if (pageIndex == 0) {
              adaptLayout(loadingLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  onRetry();
                }
              });
            }
          }
        });
  }



  private void addRankItems(AppInfo.RankRes rankRes) {
    List<AppInfo.AppLiteDetail> appList = rankRes.getRank().getAppList();

    List<AppDetailItem> headRankItems = new ArrayList<>();
    // The top three apps, or fewer if the board is shorter, go into one header holder titled with
    // this board's name.
    for (int i = 0; i < 3 && i < appList.size(); i++) {
      headRankItems.add(toAppItem(appList.get(i)));
    }
    AppListHolder headHolder = new AppListHolder(headRankItems);
    headHolder.setTitle(rankNames[pageIndex]);
    retryList.add(headHolder);

    int i = 3;
    for (; i < appList.size(); i++) {
      AppDetailItem detailItem = toAppItem(appList.get(i));
      // Each row keeps its position in the board list, so the fourth app gets 3.
      detailItem.setProgress(i);
      retryList.add(detailItem);
    }

    // The footer was appended before the request, so the new rows land after it. Removing it here
    // and refreshing the whole list keeps positions consistent.
    retryList.remove("loading");
    adapter.notifyDataSetChanged();
  }

  private AppDetailItem toAppItem(AppInfo.AppLiteDetail appInfo) {
    // Called before pageIndex is incremented, so the first board passes 1, the second 2, and so
    // on.
    return AppDetailItem.fromLiteDetail(appInfo, rankCode, pageIndex + 1);
  }
}
