/*
 * Shows apps or games that are popular in the user's city, grouped into titled sections in one
 * list. The first load sets up the list and sends a request at once. After that, onResume calls
 * reloadIfReady, which repeats the request only once cityType has been set by an earlier onRetry.
 * Each response rebuilds retryList from four server lists, stores the returned city through
 * LocationUtils, sets the host title when the host is a SameCityActivity, and may open a city
 * picker. Static flags on LocationUtils choose between IP and saved-city lookup and decide whether
 * the picker may appear.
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
import com.evredex.swappmarket.adapter.MustInstalAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.LazyFragment;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.activity.SameCityActivity;
import com.evredex.swappmarket.ui.dialog.CitySelectDialog;
import com.evredex.swappmarket.ui.listener.IdleLoadMoreListener;
import com.evredex.swappmarket.utils.LocationUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.List;

import rx.functions.Action1;

/**
 * 同城
 */

public class SameCityFragment extends LazyFragment{

    /**
     * Renders retryList, which mixes section title strings with the AppDetailItem rows built by
     * addSection.
     */
    private MustInstalAdapter cityAdapter;

    /**
     * Read from preferences at the start of each onRetry and sent as the city to look up.
     */
    private String cityName;
    /**
     * Stays null until the first onRetry, which lets reloadIfReady ignore resumes that happen
     * before the first load.
     */
    private AppInfo2.AppFoundCityReq.Type cityType;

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

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the city data each time the fragment returns to the foreground, once a first
        // request has been made.
        reloadIfReady();
    }

    @Override
    protected void loadData() {
        // Before the first request cityType is null, so this does nothing and the onRetry below
        // starts the first load.
        reloadIfReady();
        if (!shouldLoad()) {
            initViews();
            onRetry();
            isNetworkRetry = true;
        }
    }

    private void initViews() {
        LocationUtils.refreshLocation();
        errorLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rv.setLayoutManager(manager);
        cityAdapter = new MustInstalAdapter(context, retryList);
        rv.setAdapter(cityAdapter);

        rv.setFocusable(false);
        rv.addOnScrollListener(new IdleLoadMoreListener(manager) {
            @Override
            protected void loadMore() {
                ToastUtils.showToast("到底了");
            }
        });
    }



    @Override
    protected void onRetry() {
        cityName = PrefsHelper.getInstance().getString("LocalCityComeleteName");
        // The full-screen loading layout is shown only when nothing is listed yet, so a refresh
        // keeps the current sections visible.
        if (retryList.size() == 0) {
            adaptLayout(errorLayout);
        }
        // A getType() value of 0 asks for applications; any other value asks for games.
        cityType = getType() == 0 ?
                AppInfo2.AppFoundCityReq.Type.APPLICATION :
                AppInfo2.AppFoundCityReq.Type.GAME;
        // 如果城市需要改版那么用ip定位，如果使用记忆则使用城市定位
        AppInfo2.AppFoundCityReq.CityFlag cityFlag = LocationUtils.cityNeedsRefresh ?
                AppInfo2.AppFoundCityReq.CityFlag.IP :
                AppInfo2.AppFoundCityReq.CityFlag.CITY;
        AppInfo2.AppFoundCityReq request = AppInfo2.AppFoundCityReq.newBuilder()
                .setType(cityType)
                .setCityName(cityName)
                .setCityFlag(cityFlag)
                .build();
        // 发送网络请求
        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
                ApiCode.FIND_CITY.getApiCode(),
                request,
                AppInfo2.AppFoundCityRes.class,
                new Action1<AppInfo2.AppFoundCityRes>() {
                    @Override
                    public void call(AppInfo2.AppFoundCityRes cityRes) {
                        handleResult(cityRes);
                    }

                    public void handleResult(AppInfo2.AppFoundCityRes cityRes) {
                        applyLayoutSkin(errorLayout);

                        // Sections are rebuilt from scratch on each response; if all four lists
                        // are empty, the list ends up empty.
                        retryList.clear();
                        // These four calls set the on-screen order of the sections, and a section
                        // whose list is empty is left out entirely.
                        addSection(cityRes.getHotListList(), "同城最热");
                        addSection(cityRes.getHotSearchListList(), "同城热搜");
                        addSection(cityRes.getNeighbourListList(), "隔壁爱玩");
                        addSection(cityRes.getSpecialListList(), "同城特色");
                        // 设置数据并且显示
                        cityAdapter.notifyDataSetChanged();
                        // 设置标题为城市
                        String cityFullName = "" + cityRes.getCityName();
                        // This local shadows the field and holds the short name derived from the
                        // full city name; the short name is used for the title and is saved
                        // together with the full name.
                        String cityName = LocationUtils.getCityByCompleteName(cityFullName);
                        // 保存城市名称
                        LocationUtils.saveCity(cityName, cityRes.getCityName());
                        // 设置标题
                        if (context instanceof SameCityActivity) {
                            ((SameCityActivity) context).setTitleCity(cityName);
                        }
                        // 处理展现城市的弹窗
                        handleLocationResult(cityRes.getIsLocationError());
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // On failure the tappable retry layout appears only if the list is empty;
                        // otherwise the existing content stays and the error is not shown. A tap
                        // calls onRetry again.
                        if (retryList.size() == 0) {
                            adaptLayout(errorLayout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRetry();
                                }
                            });
                        }
                    }
                });
    }



    private void handleLocationResult(Boolean isLocationError) {
        // 展示城市弹窗
        boolean needsSelectCity = isLocationError && LocationUtils.cityLocationEnabled;
        if (needsSelectCity) {
            CitySelectDialog dialog = new CitySelectDialog();
            dialog.showDialog(getFragmentManager());
            // 表示城市定位显示过一次
            LocationUtils.cityLocationEnabled = false;
        }
        // 取过一次值之后不再取
        LocationUtils.cityNeedsRefresh = false;
    }

    /**
     * 检测是否准备就绪
     */
    public void reloadIfReady() {
        if (cityType != null) {
            onRetry();
        }
    }


    /**
     * 设置标签
     */
    private void addSection(List<AppInfo.AppLiteDetail> list, String sectionTitle) {
        // An empty list adds nothing, not even its title, so no header appears without rows. For
        // example, three hot items with the other lists empty gives one title followed by three
        // items, four entries in all.
        if (list.size() == 0) {
            return;
        }
        retryList.add(sectionTitle);
        for (int i = 0;i<list.size();i++) {
            retryList.add(toItem(list.get(i)));
        }
    }

    /**
     * 转化为Item
     */
    private AppDetailItem toItem(AppInfo.AppLiteDetail detail) {
        ClickModule module = ClickModule.FIND_CITY;
        // Every city item uses the FIND_CITY module code and the item's own id, with a fixed 1 for
        // each of the last two arguments.
        return AppDetailItem.fromLiteDetail(detail, module.getCode(), detail.getId(), 1, 1);

    }



}
