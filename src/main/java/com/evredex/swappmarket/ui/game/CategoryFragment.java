/*
 * Shows a one-column list of categories, either apps or games depending on getType(), fetched from
 * the TYPE_LIST API. onCreateView inflates the layout once and calls loadData, which builds the
 * list views and then calls the base class's retryLoadDelayed. onRetry sends the request, and the
 * response is appended to the shared retryList that the adapter renders. The isRetried flag lets
 * only one request run at a time.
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
import com.evredex.swappmarket.adapter.TypeAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import rx.functions.Action1;

public class CategoryFragment extends LazyFragment {

  private TypeAdapter adapter;
  private AppInfo.AppDetail.Type type;
  private int categoryCode;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // rootView is kept across view recreations, so inflation and the first load happen only once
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
    if (!shouldLoad()) {
      initViews();
      this.isNetworkRetry = true;
      retryLoadDelayed();
    }
  }

  private void initViews() {
    // A getType() of 0 selects applications and the APP_TYPE reporting code. Any other value
    // selects games, so withType(1) from the game pager gives GAME and GAME_TYPE.
    type = getType() == 0 ? AppInfo.AppDetail.Type.APPLICATION : AppInfo.AppDetail.Type.GAME;
    categoryCode = getType() == 0 ? ClickModule.APP_TYPE.getCode() :ClickModule.GAME_TYPE.getCode();

    errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);

    RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
    rv.setLayoutManager(new LinearLayoutManager(context));
    // The adapter shares retryList by reference, so addCategories only has to append to it and
    // notify.
    adapter = new TypeAdapter(context, retryList, categoryCode);
    rv.setAdapter(adapter);
    rv.setFocusable(false);
  }

  @Override
  protected void onRetry() {
    // A second call while a request is in flight returns at once. Only the success path clears the
    // flag.
    if (isRetried) {
      return;
    }
    isRetried = true;
    adaptLayout(errorLayout);

    AppInfo.CategoryListReq req = AppInfo.CategoryListReq.newBuilder()
        .setType(type).build();

    // The context must be an Activity, because its task id is passed with the subscription.
    AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
        ApiCode.TYPE_LIST.getApiCode(), req, AppInfo.CategoryListRes.class,
        new Action1<AppInfo.CategoryListRes>() {
          @Override
          public void call(AppInfo.CategoryListRes categoryListRes) {
            handleResult(categoryListRes);
          }

          public void handleResult(AppInfo.CategoryListRes categoryListRes) {
            isRetried = false;
            applyLayoutSkin(errorLayout);
            addCategories(categoryListRes);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            handleError(throwable);
          }

          public void handleError(Throwable ex) {
            setupRetryView();
          }
        });
  }

  /**
   * Appends each category in response order without clearing earlier entries, then refreshes the
   * whole list.
   */
  private void addCategories(AppInfo.CategoryListRes categoryListRes) {
    for (int i = 0; i < categoryListRes.getCategoryCount(); i++) {
      AppInfo.CategoryItem categoryItem = categoryListRes.getCategory(i);
      retryList.add(categoryItem);
    }
    adapter.notifyDataSetChanged();
  }
}
