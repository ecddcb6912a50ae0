/*
 * Shows the hand-picked list for apps or games, first from a local cache and then from the
 * network. loadData gets the cache, builds a key from the class name and type, sets up the list,
 * shows any cached response, then sends the request. A successful response replaces the list and
 * is written back to the cache. fromCache is set only after a cached response parses; it makes
 * onRetry skip the loading layout and the error callback skip the retry view, so cached content
 * stays visible while the request runs or if it fails.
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
import com.evredex.swappmarket.utils.CacheHelper;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rx.functions.Action1;

public class AppSelectedFragment extends LazyFragment {

    private FindAdapter lAdapter;
    private CacheHelper cache;
    /**
     * Class name plus type, so the app and game variants keep separate cache entries, e.g. the
     * class name followed by 0 for apps.
     */
    private String cacheKey;
    private boolean fromCache =false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_only_recycleview, container, false);
            isPrepared = true;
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
        // Order matters: initViews creates lAdapter, which showContainers needs inside
        // loadFromCache, and loadFromCache must set fromCache before onRetry checks it.
        cache=CacheHelper.get(context);
        cacheKey=getClass().getName()+getType();
        initViews();
        loadFromCache();
        onRetry();
        isNetworkRetry = true;
    }

    /**
     * initialization for ui layout
     */
    private void initViews() {
        errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        RecyclerView mRv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager mLlManager = new LinearLayoutManager(context);
        mRv.setLayoutManager(mLlManager);
        lAdapter = new FindAdapter(context, retryList);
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
        if (isRetried) return;
        isRetried = true;
        if (!fromCache)
            adaptLayout(errorLayout);
        AppInfo.AppTabReq.Kind kind = getType() == 0 ?
                AppInfo.AppTabReq.Kind.APP_SELECTED : AppInfo.AppTabReq.Kind.GAME_SELECTED;
        AppInfo.AppTabReq appTabRequire = AppInfo.AppTabReq.newBuilder()
                .setKind(kind)
                .build();
        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
        ApiCode.TAB_APP_INFOS.getApiCode(), appTabRequire, AppInfo.AppTabRes.class, new Action1<AppInfo.AppTabRes>() {
            @Override
            public void call(AppInfo.AppTabRes appTabRes) {
                showContainers(appTabRes);
                // Stores the serialized response so loadFromCache can rebuild it on the next load.
                cache.put(cacheKey,appTabRes.toByteArray(),60*60*12);    // cache for 12 hours
                applyLayoutSkin(errorLayout);
                isRetried = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                // With no cached list, a failed request shows the retry view; with one, the cached
                // content is left in place.
                if (!fromCache)
                    setupRetryView();


            }
        });
    }



    private void showContainers(AppInfo.AppTabRes tabRes){
        int module = getType() == 0 ? ClickModule.APP_HAND_PICK.getCode()
                : ClickModule.GAME_HAND_PICK.getCode();
        AppContainerParser parser = AppContainerParser.getInstance();
        retryList.clear();
        parser.parseContainers(tabRes.getContainerList(), retryList, module);
        lAdapter.notifyDataSetChanged();
    }


    // shows the cached response, if any, before the network request completes
    private void loadFromCache(){

        if (cache.get(cacheKey)!=null){
            byte[] data=cache.get(cacheKey);
            try {
                Class clazz = AppInfo.AppTabRes.class;
                // parseFrom is called by reflection, so a failure while parsing the bytes arrives
                // wrapped in InvocationTargetException and is caught below.
                Method parseFrom = clazz.getDeclaredMethod("parseFrom", byte[].class);
                AppInfo.AppTabRes tabRes =(AppInfo.AppTabRes) parseFrom.invoke(null, new Object[]{data});
                showContainers(tabRes);
                // Set only after showContainers returns; if any exception is caught, the flag
                // stays false and the normal loading and retry views are used.
                fromCache=true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }
    }


}
