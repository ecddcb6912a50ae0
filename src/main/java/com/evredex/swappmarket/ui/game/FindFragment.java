/*
 * Shows the discovery page. Its list holds a banner, a fixed category entry, an optional update
 * hint and containers sent by the server, and its title and category bar collapse as the list
 * scrolls. On creation it binds any cached home response, then requestData asks the server.
 * scheduleRetry repeats that request with growing delays until one succeeds and clears firstLoad.
 * Each success rebinds dataList through bindContent and saves the bytes under the class name for
 * the next loadCache. The scroll offset accumulates in scrollY, which drives the title alpha, the
 * icon crossfade and the shrinking of the category bar, while package and config events rebuild
 * the update hint in place.
 */
package com.evredex.swappmarket.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.FindAdapter2;
import com.evredex.swappmarket.base.TitleFragment;
import com.evredex.swappmarket.model.appinfo.ImageList;
import com.evredex.swappmarket.model.appinfo.ImageOpenInfo;
import com.evredex.swappmarket.model.appinfo.SearchResult;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.ConfigChangeEvent;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.service.AutoUpdateService;
import com.evredex.swappmarket.ui.activity.GiftActivity;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.activity.MustInstalActivity;
import com.evredex.swappmarket.ui.activity.SameCityActivity;
import com.evredex.swappmarket.ui.activity.SubjectActivity;
import com.evredex.swappmarket.ui.activity.TypeActivity;
import com.evredex.swappmarket.ui.common.HotWordTicker;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.listener.IdleLoadMoreListener;
import com.evredex.swappmarket.utils.AppContainerParser;
import com.evredex.swappmarket.utils.CacheHelper;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @描述 发现页
 */
public class FindFragment extends TitleFragment {

    /**
     * Key under which the last good home response is cached and read back.
     */
    private final String className = getClass().getName();
    private CacheHelper cacheHelper;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ViewGroup loadingLayout;
    private View statusBarView;
    private View titleShadow;
    private View titleBackground;
    private LinearLayout titleLayout2;

    private RelativeLayout typeLayout;
    private LinearLayout typeContainer;
    private List<TextView> typeTexts;
    private List<RelativeLayout> typeIconLayouts;
    private List<ImageView> typeIcons;
    private List<ImageView> miniTypeIcons;

    /**
     * Minimum time in milliseconds the pull-to-refresh spinner stays up, counted from
     * lastRefreshTime.
     */
    private final int refreshDelay = 1000;
    private long lastRefreshTime;
    /**
     * Set once any content, cached or fresh, is bound; while it is false, request errors show the
     * retry layout.
     */
    private boolean dataLoaded;
    /**
     * When set, updateHint no longer adds the hint row and only refreshes the list.
     */
    private boolean hintSuppressed;

    /**
     * Adapter rows in order: the banner ImageList at 0, the fixed category string at 1, the
     * optional hint at 2, then the parsed containers.
     */
    private List<Object> dataList;
    private FindAdapter2 adapter;
    /**
     * Hint row currently in dataList; each updateHint removes and rebuilds it, and its hasMore
     * flag decides the kind of the next hint.
     */
    private SearchResult hintItem;
    private List<String> recentNames;
    private HotWordTicker hotWordTicker;

    private int bannerHeight;
    /**
     * Sum of every dy seen by HeaderScrollListener, in pixels; it stands for the list's vertical
     * offset.
     */
    private int scrollY;
    private int titleBarHeight;
    private float scrollRatio;
    /**
     * 35dp in pixels: the scroll span over which the category bar collapses and its icons
     * crossfade.
     */
    private float minTitleHeight;
    private float miniIconSize;
    /**
     * Banner height minus status bar height: the offset where the pinned category bar appears.
     */
    private int scrollThreshold;
    /**
     * scrollThreshold plus minTitleHeight: the offset where the bar starts shrinking.
     */
    private float scrollEndThreshold;
    private boolean titleOpaque;

    /**
     * True until one request succeeds; while it is true, the retry chain keeps requesting.
     */
    private boolean firstLoad;
    private int retryCount;
    /**
     * Holds only the latest pending retry; each scheduleRetry call replaces it and onDestroy
     * cancels it.
     */
    private Subscription retrySubscription;

    /**
     * Resizes the pinned category bar as the list scrolls. Every size below is a clamped function
     * of scrollY - scrollEndThreshold, so the bar keeps full size until the end threshold and
     * stops shrinking 35dp later. One LayoutParams object, taken from the first view of each list,
     * is set on all of that list's views, so they all share one size.
     */
    private class HeaderScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollY += dy;

            // Once scrollY reaches the end threshold this flag toggles on each event, so from
            // there on the updates below run on every other event.
            if (titleOpaque && scrollY >= minTitleHeight + scrollThreshold) {
                titleOpaque = false;
            } else {
                titleOpaque = true;
                updateTitleAlpha();
                updateTypeIcons();

                // Container height runs from 90dp down to 55dp as the offset past the end
                // threshold goes from 0 to 35dp.
                float titleHeightDelta = scrollY - scrollEndThreshold;
                titleHeightDelta = clamp(titleHeightDelta, 0, minTitleHeight);
                ViewGroup.LayoutParams typeContainerParams = typeContainer
                        .getLayoutParams();
                typeContainerParams.height = (int) (DimenUtil.dp2px(90) - titleHeightDelta);
                typeContainer.setLayoutParams(typeContainerParams);

                // Text top margin moves up by 40% of the offset past the end threshold, at most
                // 14dp, on top of an 8dp base, so it ends at -6dp.
                float topMargin = -0.4f * (scrollY - scrollEndThreshold);
                topMargin = clamp(topMargin, -0.4f * minTitleHeight, 0);
                topMargin += DimenUtil.dp2px(8);
                LinearLayout.LayoutParams typeTextParams = (LinearLayout.LayoutParams) typeTexts.get(0)
                        .getLayoutParams();
                typeTextParams.setMargins(0, (int) topMargin, 0, 0);
                for (int i = 0; i < typeTexts.size(); ++i) {
                    TextView typeText = typeTexts.get(i);
                    typeText.setLayoutParams(typeTextParams);
                }

                // Mini icon size shrinks by a tenth of the offset, at most 3.5dp, so it goes from
                // 40dp down to 36.5dp.
                float iconSizeDelta = -(scrollY - scrollEndThreshold) / 10f;
                iconSizeDelta = clamp(iconSizeDelta, minTitleHeight / -10f, 0);
                iconSizeDelta += miniIconSize;
                ViewGroup.LayoutParams miniIconParams = miniTypeIcons.get(0).getLayoutParams();
                miniIconParams.height = (int) (iconSizeDelta);
                miniIconParams.width = (int) (iconSizeDelta);
                for (int i = 0; i < miniTypeIcons.size(); ++i) {
                    ImageView typeImage = miniTypeIcons.get(i);
                    typeImage.setLayoutParams(miniIconParams);
                }

                // Icon layout margin: a tenth of the offset in pixels, capped at 9, times -2/3 and
                // passed through dp2px; at the cap it is dp2px(-6).
                float iconLayoutHeightDelta = (scrollY - scrollEndThreshold) / 10f;
                iconLayoutHeightDelta = clamp(iconLayoutHeightDelta, 0, 9f);
                LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) typeIconLayouts.get(0)
                        .getLayoutParams();
                iconLayoutParams.setMargins(0, DimenUtil.dp2px(iconLayoutHeightDelta * 2f / -3f), 0, 0);
                for (int i = 0; i < typeIconLayouts.size(); ++i) {
                    RelativeLayout iconLayout = typeIconLayouts.get(i);
                    iconLayout.setLayoutParams(iconLayoutParams);
                }
            }
        }
    }

    /**
     * Only sets starting values; the sizes that need a context are filled in by initViews.
     */
    public FindFragment() {
        this.titleBarHeight = DimenUtil.dp2px(50);
        this.bannerHeight = DimenUtil.dp2px(156);
        this.scrollRatio = 0;
        this.lastRefreshTime = 0;
        this.dataLoaded = false;
        this.hintSuppressed = false;

        this.dataList = new ArrayList<>();
        this.recentNames = new ArrayList<>();

        this.scrollY = 0;
        this.titleOpaque = true;

        this.hotWordTicker = new HotWordTicker();

        this.firstLoad = true;
        this.retryCount = 0;
    }


    /**
     * Only sets hintSuppressed; from the next updateHint on, the hint row is no longer added.
     */
    public void refreshUserAvatar() {
        hintSuppressed = true;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so setup and the first load run once per
        // fragment instance. initViews must run before initRecyclerView, which uses the views it
        // finds, and both must run before loadCache, because binding notifies the adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_find, container, false);
            initViews();
            initRecyclerView();
            loadCache();
            updateTitleButtons();
            bindTitleViews();

            AutoUpdateService.checkSelf();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hot-word ticker runs only while the fragment is resumed; onDestroy stops it for
        // good.
        hotWordTicker.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hotWordTicker.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hotWordTicker.stop();
        // Cancels the pending retry so that no request fires after destroy.
        if (retrySubscription != null) {
            retrySubscription.unsubscribe();
        }
    }

    private void initViews() {

        initTypeViews();
        tvTitle = (TextView) findViewById(R.id.circleview);

        titleLayout2 = (LinearLayout) findViewById(R.id.title_layout);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        cacheHelper = CacheHelper.get(context);
        titleBackground = findViewById(R.id.title_bg);
        ivLeft = (ImageView) findViewById(R.id.title_progress);
        titleLayout = (RelativeLayout) findViewById(R.id.down_layout);
        loadingLayout = (ViewGroup) findViewById(R.id.rlayout_loading);
        statusBarView = findViewById(R.id.statebar_view);
        titleShadow = findViewById(R.id.view_title_shadow);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        ivRight = (ImageView) findViewById(R.id.img_title_icon3);

        ivRight.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        titleLayout2.setOnClickListener(this);
        findViewById(R.id.llayout_search).setOnClickListener(this);

        swipeRefresh.setEnabled(false);

        // From KitKat on, the title bar and its background are made taller by the status bar
        // height; both get the same LayoutParams object, so they share that height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout2
                    .getLayoutParams();
            int height = layoutParams.height;
            layoutParams.height = height + DeviceInfo.getStatusBarHeight((Activity) context);
            titleLayout2.setLayoutParams(layoutParams);
            titleBackground.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = DeviceInfo.getStatusBarHeight((Activity) context);
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setVisibility(View.VISIBLE);
        }

        minTitleHeight = DimenUtil.dp2px(35);
        miniIconSize = DimenUtil.dp2px(40);
        // Example: with the 156dp banner and a 24dp status bar, the bar appears past 132dp of
        // scroll and starts shrinking past 167dp.
        scrollThreshold = bannerHeight - DeviceInfo.getStatusBarHeight((Activity) context);
        scrollEndThreshold = scrollThreshold + minTitleHeight;
    }

    /**
     * The four lists hold the five category entries in the same order, so index i in each list is
     * one category; updateTypeIcons relies on typeIcons and miniTypeIcons having equal sizes.
     */
    private void initTypeViews() {

        typeLayout = (RelativeLayout) findViewById(R.id.test_type_layout);
        // Stays hidden until the scroll passes scrollThreshold.
        typeLayout.setVisibility(View.GONE);
        typeContainer = (LinearLayout) typeLayout.findViewById(R.id.find_type_llyout);
        typeLayout.findViewById(R.id.type_line).getLayoutParams().height = DimenUtil.dp2px(1);

        typeTexts = new ArrayList<>();
        typeTexts.add((TextView) typeLayout.findViewById(R.id.tv_type));
        typeTexts.add((TextView) typeLayout.findViewById(R.id.tv_must_instal));
        typeTexts.add((TextView) typeLayout.findViewById(R.id.tv_subject));
        typeTexts.add((TextView) typeLayout.findViewById(R.id.tv_gift));
        typeTexts.add((TextView) typeLayout.findViewById(R.id.tv_city));

        typeIconLayouts = new ArrayList<>();
        typeIconLayouts.add((RelativeLayout) typeLayout.findViewById(R.id.rlayout_icon_type));
        typeIconLayouts.add((RelativeLayout) typeLayout.findViewById(R.id.rlayout_icon_must_instal));
        typeIconLayouts.add((RelativeLayout) typeLayout.findViewById(R.id.rlayout_icon_subject));
        typeIconLayouts.add((RelativeLayout) typeLayout.findViewById(R.id.rlayout_icon_gift));
        typeIconLayouts.add((RelativeLayout) typeLayout.findViewById(R.id.rlayout_icon_city));

        typeIcons = new ArrayList<>();
        typeIcons.add((ImageView) typeLayout.findViewById(R.id.img_type));
        typeIcons.add((ImageView) typeLayout.findViewById(R.id.img_must_instal));
        typeIcons.add((ImageView) typeLayout.findViewById(R.id.img_subject));
        typeIcons.add((ImageView) typeLayout.findViewById(R.id.img_gift));
        typeIcons.add((ImageView) typeLayout.findViewById(R.id.img_city));

        miniTypeIcons = new ArrayList<>();
        miniTypeIcons.add((ImageView) typeLayout.findViewById(R.id.img_mini_type));
        miniTypeIcons.add((ImageView) typeLayout.findViewById(R.id.img_mini_must_instal));
        miniTypeIcons.add((ImageView) typeLayout.findViewById(R.id.img_mini_subject));
        miniTypeIcons.add((ImageView) typeLayout.findViewById(R.id.img_mini_gift));
        miniTypeIcons.add((ImageView) typeLayout.findViewById(R.id.img_mini_city));
        for (int i = 0; i < miniTypeIcons.size(); ++i) {
            miniTypeIcons.get(i).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.llayout_type).setOnClickListener(this);
        findViewById(R.id.llayout_must_instal).setOnClickListener(this);
        findViewById(R.id.llayout_subject).setOnClickListener(this);
        findViewById(R.id.llayout_gift).setOnClickListener(this);
        findViewById(R.id.llayout_city).setOnClickListener(this);
    }

    private void initRecyclerView() {
        adapter = new FindAdapter2(context, this, dataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new HeaderScrollListener());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
                // Stamped after the request starts, so finishRefresh can hold the spinner for at
                // least refreshDelay.
                lastRefreshTime = System.currentTimeMillis();
            }
        });
        swipeRefresh.setProgressViewOffset(false, DimenUtil.dp2px(28), DimenUtil.dp2px(72));
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);

        IdleLoadMoreListener listener = new IdleLoadMoreListener(layoutManager) {
            @Override
            protected void loadMore() {
                // Reaching the bottom only shows a toast; nothing more is loaded.
                ToastUtils.showToast("到底了");
            }
        };
        recyclerView.addOnScrollListener(listener);
    }

    private void finishRefresh() {
        applyLayoutSkin(loadingLayout);

        // Example: a response 300 ms after the pull waits 700 ms more. While lastRefreshTime is
        // still 0 the elapsed time is large, so the spinner stops at once. A negative elapsed time
        // also falls under the limit and gives a delay above refreshDelay.
        long refreshTime = System.currentTimeMillis() - lastRefreshTime;
        long delayTime = (Math.abs(refreshTime) < refreshDelay) ? refreshDelay - refreshTime : 0;
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, delayTime);
    }

    private void showErrorView() {
        // Once anything is bound, a failure leaves the current list in place. Otherwise the
        // loading layout becomes a retry button that shows loading again and re-requests.
        if (!dataLoaded) {
            adaptLayout(loadingLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearLayoutSkin(loadingLayout);
                    showLoadingIfEmpty();
                    requestData();
                }
            });
        }
    }

    private void loadCache() {
        // The cached bytes are parsed with AppMainRes.parseFrom through reflection; a parse
        // failure is only logged and leaves dataLoaded false.
        if (cacheHelper.getBytes(className) != null) {
            byte[] cacheByte = cacheHelper.getBytes(className);
            try {
                AppInfo.AppMainRes response = (AppInfo.AppMainRes) AppInfo.AppMainRes.class
                        .getDeclaredMethod("parseFrom", byte[].class)
                        .invoke(null, cacheByte);
                bindContent(response);
                dataLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the cache was bound, so the loading layout shows when nothing is
        // there, and the network retry chain always starts at delay 0.
        showLoadingIfEmpty();
        scheduleRetry(0);
    }

    private void showLoadingIfEmpty() {
        // Shows the loading layout when the list is empty or no data has been bound.
        if (dataList.size() == 0 || !dataLoaded) {
            adaptLayout(loadingLayout);
        }
    }

    /**
     * The first load, the retry chain, pull-to-refresh and the error retry button all use this
     * same request.
     */
    private void requestData() {
        AppInfo.AppMainReq request = AppInfo.AppMainReq.newBuilder()
                .setFlag("").build();
        AppRuntime.getInstance().subscribe(((Activity) context).getTaskId(),
                ApiCode.HOME.getApiCode(),
                request,
                AppInfo.AppMainRes.class,
                new Action1<AppInfo.AppMainRes>() {
                    @Override
                    public void call(AppInfo.AppMainRes appMainRes) {
                        finishRefresh();
                        bindContent(appMainRes);
                        // 43200 is passed as the cache lifetime argument; caching comes after
                        // binding, so only a response that was bound is stored.
                        cacheHelper.put(className, appMainRes.toByteArray(),
                                43200);

                        dataLoaded = true;
                        // Clearing firstLoad ends the retry chain at its next firing.
                        firstLoad = false;
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        finishRefresh();
                        // Whatever is shown stays; the retry layout appears only when nothing was
                        // loaded.
                        showErrorView();
                    }
                });

        // Starts the hot-word ticker on the search tip on every request, whatever the outcome.
        hotWordTicker.start((TextView) findViewById(R.id.search_tip), getActivity());
    }

    /**
     * Requests again while firstLoad is true, i.e. until one request succeeds, at most six times
     * in all. The next delay argument is delay * 2 + 2000: 0, then 2000, then 6000.
     */
    private void scheduleRetry(int delay) {
        // The delay runs on the io scheduler and the check on the main thread, so requestData and
        // the read of firstLoad happen on the UI thread. Each delay counts from the previous
        // firing, so requests fire at 0, 2000, 8000, 22000, 52000 and 114000 ms after the start.
        retrySubscription = Observable.just("").delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (firstLoad) {
                            requestData();
                            // retryCount counts the follow-ups scheduled; once it reaches five,
                            // the sixth firing requests once more and schedules nothing.
                            if (retryCount < 5) {
                                retryCount++;
                                scheduleRetry(delay * 2 + 2000);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds dataList from scratch. The fixed entries go first, then updateHint inserts the hint
     * at index 2 and notifies the adapter, then AppContainerParser appends the containers.
     */
    private void bindContent(AppInfo.AppMainRes response) {
        dataList.clear();

        List<AppInfo.ImgOpenItem> itemList = new ArrayList<>();
        AppInfo.PhoneAd itemListAppInfo = response.getAd();
        for (int i = 0; i < itemListAppInfo.getItemCount(); i++) {
            itemList.add(itemListAppInfo.getItem(i));
        }
        ImageList imgList = new ImageList(itemList);
        dataList.add(imgList);

        dataList.add("分类区域");
        updateHint();

        // others
        int startPos = dataList.size();
        AppContainerParser.getInstance()
                .parseContainers(response.getContainerList(), dataList, ClickModule.FIND_RECOMMAND.getCode());

        // drop an image item that directly follows the fixed entries
        if (dataList.size() > startPos && dataList.get(startPos) instanceof ImageOpenInfo) {
            dataList.remove(startPos);
        }
        // Pull-to-refresh is enabled only after the first bind, cached or fresh.
        swipeRefresh.setEnabled(true);
    }

    public void updateHint() {
        recentNames.clear();
        // Removing the old row first keeps at most one hint in the list; on the first call
        // hintItem is null and nothing is removed.
        dataList.remove(hintItem);

        List<UpgradeAppEntity> upgradeApps = AppRuntime.getUpdateStore()
                .loadRecent();
        // Collects the logo paths of at most the first three recent upgrades; for example, five
        // upgrades give three paths and a count of 5.
        for (int i = 0; i < 3; ++i) {
            if (upgradeApps.size() > i) {
                recentNames.add(upgradeApps.get(i).getLogoPath());
            }
        }

        ((IndexActivity) context).showUpdateInfo(recentNames, upgradeApps.size());

        // With suppression, the old hint is already removed, so the list is refreshed without it.
        if (hintSuppressed) {
            adapter.notifyDataSetChanged();
            return;
        }

        boolean showHint;
        // The first hint follows the auto-update setting; later hints follow whether the previous
        // hint was of the hasMore kind.
        if (hintItem == null) {
            showHint = AppRuntime.isAutoUpdateEnabled();
        } else {
            showHint = hintItem.isHasMore();
        }
        if (showHint) {
            UpgradeAppEntity latestApp = AppRuntime.getUpdateStore().getSelfUpgrade();
            // A new self-upgrade version code resets the don't-notify flag and keeps the hint; for
            // the same version the stored flag decides. Example: stored 10 and new 11 stores 11
            // and shows the hint; stored 11 and new 11 shows it only if the flag is false.
            if (PrefsHelper.getInstance().getInt(getString(R.string
                            .update_update_version)) != latestApp.getVersionCodeNew()
                    .intValue()) {
                PrefsHelper.getInstance().putInt(getString(R.string
                        .update_update_version), latestApp.getVersionCodeNew()
                        .intValue());
                PrefsHelper.getInstance().putBoolean(getString(R.string
                        .update_dont_notify), false);
            } else {
                showHint = !PrefsHelper.getInstance().getBoolean(getString(R.string
                        .update_dont_notify));
            }
        }
        if (showHint) {
            hintItem = new SearchResult(true, recentNames, upgradeApps.size());
            // Index 2 is right after the banner and the category entry, which bindContent always
            // puts first.
            dataList.add(2, hintItem);
        } else if (CacheHelper.get(context).getBytes("一天不显示") == null &&
                upgradeApps.size() != 0) {
            hintItem = new SearchResult(false, recentNames, upgradeApps.size());
            // Otherwise a hint of the other kind is shown when there are upgrades and the cache
            // has no entry under that key.
            dataList.add(2, hintItem);
        }

        adapter.notifyDataSetChanged();
    }

    private void updateTitleAlpha() {
        // Fades over 100 pixels, starting where scrollY reaches bannerHeight minus titleBarHeight
        // (106dp). Example: 50 px past that point gives alpha 0.5 on both the background and the
        // status bar view; the shadow appears only at 1.0.
        scrollRatio = (scrollY - bannerHeight + titleBarHeight) / 100f;
        scrollRatio = clamp(scrollRatio, 0f, 1f);
        titleBackground.setAlpha(scrollRatio);
        statusBarView.setAlpha(1f - scrollRatio);
        int visibility = (scrollRatio == 1f) ? View.VISIBLE : View.INVISIBLE;
        titleShadow.setVisibility(visibility);
    }

    private void updateTypeIcons() {
        if (scrollY > scrollThreshold) {
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            typeLayout.setVisibility(View.GONE);
        }
        // Crossfades over minTitleHeight past scrollThreshold: halfway in (17.5dp) both icon sets
        // are at 0.5, and past 35dp only the mini icons show.
        float ratio = clamp(scrollY - scrollThreshold, 0, minTitleHeight);
        for (int i = 0; i < typeIcons.size(); ++i) {
            typeIcons.get(i).setAlpha(1.0f - ratio / minTitleHeight);
            miniTypeIcons.get(i).setAlpha(ratio / minTitleHeight);
        }
    }

    private float clamp(float value, float min, float max) {
        // Returns max when the value is above it and min when below; this needs min <= max, which
        // every caller here passes.
        return (value > max) ? max : (value < min) ? min : value;
    }

    @Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
    @Override
    public void onDownloadProcessEvent(AppMatch event) {
        // Download events only refresh the title buttons.
        updateTitleButtons();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPackageChangeEvent(PackageChangeEvent event) {
        refreshIfLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateChengeEvent(ConfigChangeEvent event) {
        refreshIfLoaded();
    }

    private void refreshIfLoaded() {
        // Skipped before the first bind, because updateHint inserts at index 2 and needs the fixed
        // entries in place.
        if (dataList.size() != 0) {
            updateHint();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_layout:
                ManagerCenterHelper.openManagerCenterTracked((Activity) context);
                break;
            case R.id.img_title_icon3:
                ManagerCenterHelper.openManagerCenterTracked((Activity) context);
                break;
            case R.id.llayout_search:
                hotWordTicker.openCurrentHotWord();
                break;
            case R.id.llayout_type:
                startPage(TypeActivity.class);
                break;
            case R.id.llayout_must_instal:
                startPage(MustInstalActivity.class);
                break;
            case R.id.llayout_subject:
                startPage(SubjectActivity.class);
                break;
            case R.id.llayout_gift:
                startPage(GiftActivity.class);
                break;
            case R.id.llayout_city:
                startPage(SameCityActivity.class);
                // Opening the same-city page also drops the cached home response, so a later
                // loadCache finds nothing.
                cacheHelper.remove(className);
                break;
        }
    }

    public void startPage(Class<?> cls) {
        // Starts the given activity with an explicit intent from this fragment's context.
        this.context.startActivity(new Intent(this.context, cls));
    }
}
