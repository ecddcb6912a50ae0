/*
 * Lists the signed-in user's gift codes: one header row per app, followed by that app's gift rows,
 * built into the inherited retryList that MyGiftAdapter shows. onCreateView sets up the views once
 * and calls loadData. Depending on shouldLoad, loadData re-requests only when GiftGetUtils reports
 * a copy, or requests at once. Later resumes request again and recheck the login state; without a
 * user name nothing is requested and a login prompt covers the list.
 */
package com.evredex.swappmarket.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MyGiftAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.model.appinfo.GiftAppItem2;
import com.evredex.swappmarket.model.appinfo.GiftBagItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.utils.GiftGetUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import rx.functions.Action1;

/**
 * @描述 礼包
 */
public class GiftFragment2 extends LazyFragment {

    private View loginLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private MyGiftAdapter giftAdapter;

    /**
     * The loading layout is shown only before the first request.
     */
    private boolean firstLoad = true;
    /**
     * Skips the resume right after creation, since onCreateView has already loaded.
     */
    private boolean skipNextResume = true;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mygift, container, false);
            isPrepared = true;
            initViews();
            // before loadData: bindGifts needs it for an answer to refreshGifts too
            initRecyclerView();

            loadData();
        }
        return rootView;
    }

    @Override
    protected void loadData() {
        // If shouldLoad is true, a request is made only when getCopied() is set; if it is false, a
        // request is made at once.
        if (shouldLoad()) {
            refreshGifts();
        } else {
            requestGifts();

            isNetworkRetry = true;
        }
    }

    private void initViews() {
        loginLayout = findViewById(R.id.no_login_layout);
        errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        emptyView = findViewById(R.id.no_gift_layout);
        loginLayout = findViewById(R.id.no_login_layout);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        giftAdapter = new MyGiftAdapter(context, retryList);
        recyclerView.setAdapter(giftAdapter);
        recyclerView.setFocusable(false);
    }

    private void requestGifts() {
        // Without a user name nothing is requested, and the list stays as updateLoginState left
        // it.
        if (AppRuntime.hasUserName()) {
            if (firstLoad) {
                adaptLayout(errorLayout);
                firstLoad = false;
            }
            AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
                    ApiCode.GIFT_USER.getApiCode(),
                    null,
                    AppInfo2.AppGiftBagMineRes.class,
                    new Action1<AppInfo2.AppGiftBagMineRes>() {
                        @Override
                        public void call(AppInfo2.AppGiftBagMineRes response) {
                            bindGifts(response);
                            applyLayoutSkin(errorLayout);
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the loading layout becomes a retry button that clears
                            // itself and requests again.
                            applyLayoutSkin(errorLayout);
                            isRetried = false;
                            adaptLayout(errorLayout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearLayoutSkin(errorLayout);
                                    requestGifts();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Flattens the response: each app adds a header carrying its gift count, then one row per
     * gift. Example: apps with 2 and 0 gifts give header, gift, gift, header. The empty view shows
     * only when no rows result, and the copied flag is reset after every bind.
     */
    private void bindGifts(AppInfo2.AppGiftBagMineRes response) {
        retryList.clear();
        for (int i = 0; i < response.getGiftAppListCount(); i++) {
            AppInfo2.AppGiftBagMineRes.AppGiftBagMine giftAppInfo = response
                    .getGiftAppList(i);

            // Add header
            GiftAppItem2 giftHeader = new GiftAppItem2(giftAppInfo.getAppId(), giftAppInfo.getLogoUrl(),
                    giftAppInfo.getLabel(), giftAppInfo.getBagListCount());
            retryList.add(giftHeader);

            // Add gift
            for (int j = 0; j < giftAppInfo.getBagListCount(); j++) {
                AppInfo2.AppGiftBagMineRes.AppGiftBagMine.AppGiftBag giftBagInfo = giftAppInfo.getBagList(j);
                GiftBagItem giftItem = new GiftBagItem(giftBagInfo.getId(),
                        giftBagInfo.getName(),
                        giftBagInfo.getContent(),
                        giftBagInfo.getGiftCode(),
                        giftBagInfo.hasExpiryTime());
                retryList.add(giftItem);
            }
        }
        if (retryList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        giftAdapter.notifyDataSetChanged();
        GiftGetUtils.resetCopied();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows creation, which has already requested.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            requestGifts();
        }
        updateLoginState();
    }

    /**
     * Without a user name the list is cleared and a login prompt is shown; tapping it opens
     * LoginActivity.
     */
    private void updateLoginState() {
        if (AppRuntime.hasUserName()) {
            loginLayout.setVisibility(View.GONE);
        } else {
            retryList.clear();
            giftAdapter.notifyDataSetChanged();
            loginLayout.setVisibility(View.VISIBLE);
            loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            });
        }
    }

    /**
     * Requests only when GiftGetUtils reports a copied code; otherwise the current list stays.
     */
    private void refreshGifts() {
        if (GiftGetUtils.getCopied()) {
            requestGifts();
        }
    }
}
