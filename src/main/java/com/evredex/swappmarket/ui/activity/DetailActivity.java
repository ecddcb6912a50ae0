/*
 * Shows one app's detail page. The static starters build an intent carrying either a serialized
 * AppBaseInfo or a string id and version code. onCreate reads those extras, wires the views and
 * requests the detail from AppRuntime, keyed by the task id. On success, the response is stored,
 * turned into an AppEntity for favourites, and pushed to both the DetailAdapter and the header
 * views; on failure, the first list row shows a retry control. Scrolling drives a title bar that
 * slides in once the list passes its first rows, and network and favourite events arrive over the
 * event bus registered in onCreate.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.DetailAdapter;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.event.AppDetailEvent;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.NetworkState;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.common.FavoriteHelper;
import com.evredex.swappmarket.ui.widgets.SwipeBackLayout;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ShareHelper;
import com.evredex.swappmarket.utils.StatusBarUtil;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swmarket.greendao.AppEntity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 应用详情页面
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static guard shared by every instance: it remembers the id last opened through startByAppId,
     * so a repeat request for the same app while a detail page is on top is dropped. finish resets
     * it to null.
     */
    private static String openedAppId = null;
    /**
     * Same guard for startByBaseInfo, keyed by AppBaseInfo.id; -1 means none is recorded.
     */
    private static int openedBaseAppId = -1;
    // 详情对象
    private AppInfo.AppDetailRes appDetailRes;
    /**
     * Built from the detail response and handed to FavoriteHelper by toggleCollect; it stays null
     * until a non-null response arrives.
     */
    private AppEntity appEntity;

    /**
     * Backing list given to DetailAdapter; this class never adds to it.
     */
    private final List<Object> dataList = new ArrayList<>();
    private ShareHelper taskHelper;
    /**
     * Id sent in the detail request. It comes from appBaseInfo when present, otherwise it is
     * parsed from the "appId" string extra, and otherwise it stays 0.
     */
    private int appId;
    /**
     * -1 when the intent carried neither an AppBaseInfo nor a "versionCode" extra.
     */
    private int versionCode;
    private AppBaseInfo appBaseInfo;
    // 顶部标题栏
    private LinearLayout titleLayout;
    private ImageButton backButton, collectButton, feedbackButton;
    private TextView titleView, speedView, downloadCountView, sizeView;
    /**
     * Measured once in onWindowFocusChanged; the show animation slides the bar from -titleHeight
     * down to 0.
     */
    private float titleHeight = 0;
    /**
     * Lets the one-time layout work in onWindowFocusChanged run only on the first focus change,
     * when views already have real sizes.
     */
    boolean windowFocusHandled = false;
    private RecyclerView recyclerView;
    private SimpleDraweeView iconView;
    private CirculBtn downloadButton;
    private int  loadCount  = 0;
    private ObjectAnimator showAnimator,hideAnimator; // 位移动画
    private View statusShadowView;
    private SwipeBackLayout swipeBackLayout;
    private DetailAdapter adapter;
    /**
     * Set after a non-null response. Once true, requestAppDetail sends nothing, so retries and
     * network-restored events do not reload the page.
     */
    private boolean detailLoaded = false;
    private Animation rotateAnimation;

    @Deprecated
    public static void startByAppId(Context context, @NonNull String appId, @Nullable int versionCode) {
        // The call is dropped when the same id was recorded and isTopDetail() is true. The id
        // string is later parsed with Integer.parseInt, so it must be a decimal number.
        if (openedAppId != null && openedAppId.equals(appId) && isTopDetail()) {
            Logger.logError("已经打开" + appId + "详情页");
        } else {
            openedAppId = appId;
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra("appId", appId);
            intent.putExtra("versionCode", versionCode);
            // A context that is not an Activity has no task to join, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start the page.
            if(!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void startByBaseInfo(Context context, AppBaseInfo info) {
        // info must not be null, because info.id is read before anything else.
        if (openedBaseAppId == info.id && isTopDetail()) {
            Logger.logError("已经打开" + info.getName() + "详情页");
        } else {
            openedBaseAppId = info.id;
            Intent intent = new Intent(context, DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("appBaseInfo", info);
            intent.putExtras(bundle);
            if(!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Clears both static guards so the same app can be opened again; called from finish.
     */
    public void initLayoutFactory() {
        openedAppId = null;
        openedBaseAppId = -1;
    }

    /**
     * Prefers the serialized AppBaseInfo and wraps a plain one in DownloadAppInfo, so appBaseInfo
     * holds a DownloadAppInfo whenever it is set. Only without it does the method fall back to the
     * "appId" string and "versionCode" int extras. A non-numeric "appId" makes parseInt throw
     * NumberFormatException.
     */
    public void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("appBaseInfo") instanceof DownloadAppInfo) {
                appBaseInfo = (DownloadAppInfo) getIntent().getExtras().getSerializable("appBaseInfo");
            } else {
                AppBaseInfo info = (AppBaseInfo) getIntent().getExtras().getSerializable("appBaseInfo");
                if (info != null) {
                    appBaseInfo = new DownloadAppInfo(info);
                }
            }
        }
        if (appBaseInfo == null) {
            if (getIntent().getStringExtra("appId") != null) {
                appId = Integer.parseInt(getIntent().getStringExtra("appId"));
            }
            versionCode = getIntent().getIntExtra("versionCode", -1);
        } else {
            appId = appBaseInfo.getId();
            versionCode = appBaseInfo.getVersionCode();
        }
    }

    /**
     * Builds the download model from the response and copies the four click-position fields from
     * appBaseInfo, so position data supplied by the caller reaches the download button. Without
     * appBaseInfo, they stay as the DownloadAppInfo constructor sets them.
     */
    public DownloadAppInfo toAppDetailInfo(AppInfo.AppDetailRes detailRes) {
        DownloadAppInfo detailInfo = new DownloadAppInfo(detailRes);
        if (appBaseInfo != null) {
            detailInfo.setClickPosCode(appBaseInfo.getClickPosCode());
            detailInfo.setClickPosValue(appBaseInfo.getClickPosValue());
            detailInfo.setClickPos1(appBaseInfo.getClickPos1());
            detailInfo.setClickPos2(appBaseInfo.getClickPos2());
        }
        return detailInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        EventBusUtil.register(this);
        StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        // Resizes the window before the extras and views are handled; the matching bottom padding
        // is applied later in onWindowFocusChanged.
        adjustWindow();
        taskHelper = ShareHelper.getInstance();
        // Extras must be read before bindViews, because setupRecyclerView passes appBaseInfo to
        // the adapter. Views must exist before requestAppDetail, because its callbacks write to
        // them.
        readIntentExtras();
        bindViews();
        requestAppDetail();
    }

    private void bindViews() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        statusShadowView = findViewById(R.id.shadow_status);
        titleView = (TextView) findViewById(R.id.txt_title);
        speedView = (TextView) findViewById(R.id.txt_speed);
        downloadCountView = (TextView) findViewById(R.id.txt_app_dnum);
        sizeView = (TextView) findViewById(R.id.txt_app_size);
        backButton = (ImageButton) findViewById(R.id.ibtn_bcak);
        collectButton = (ImageButton) findViewById(R.id.ibtn_collect);
        feedbackButton = (ImageButton) findViewById(R.id.ibtn_feedback);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_app_detail);
        iconView = (SimpleDraweeView) findViewById(R.id.sdv_app_icon);
        downloadButton = (CirculBtn) findViewById(R.id.cpb_download);

        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        // The page finishes once it is dragged down past a quarter of the screen height; for
        // example, a 1920 px screen gives a 480 px anchor.
        swipeBackLayout.setFinishAnchor(DeviceInfo.getScreenHeight(this) / 4);
        statusShadowView.setVisibility(View.GONE);

        setupRecyclerView();
        // Loaded once here and reused by the retry spinner in showLoadError.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.reload_rotate);
    }

    private final int TITLE_ANIMATION_DURATION = 100;

    private void initTitleAnimation() {
        // From KitKat on, a status-bar-height view in the primary colour is inserted at index 0 of
        // the title layout. The child-count check below four keeps repeated calls from adding it
        // twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (titleLayout.getChildCount() < 4) {
                View statusBarView = StatusBarUtil.createStatusBarView(this);
                titleLayout.addView(statusBarView, 0);
                statusBarView.setBackgroundResource(R.color.colorPrimary);
            }
        }
        // Uses the titleHeight measured just before this call; if titleHeight were still 0, the
        // slide would have no distance.
        PropertyValuesHolder pva = PropertyValuesHolder.ofFloat("translationY", -titleHeight, 0);
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(titleLayout, pva).setDuration(TITLE_ANIMATION_DURATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!windowFocusHandled) {
            windowFocusHandled = true;
            titleHeight = titleLayout.getHeight();
            initTitleAnimation();
            // Pads the swipe layout by the navigation bar height under the same condition that
            // adjustWindow used to enlarge the window by that amount.
            if (StatusBarUtil.hasNavigationBar(this)||Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
                //设置导航栏的高度给swipeview底部
                findViewById(R.id.swipeBackLayout).setPadding(0,0,0,StatusBarUtil.getNavigationBarHeight(this));
            }
            // Sizes the status shadow to the status bar height, which is known only once the
            // window is attached.
            ViewGroup.LayoutParams params = statusShadowView.getLayoutParams();
            params.height = StatusBarUtil.getStatusBarHeight(this);
            statusShadowView.setLayoutParams(params);
        }
        super.onWindowFocusChanged(hasFocus);
    }


    public void setStatusShadowVisibility(int visibility) {
        // Below KitKat this does nothing, so the shadow keeps the GONE state set in bindViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (statusShadowView != null) {
                statusShadowView.setVisibility(visibility);
            }
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll event re-evaluates the title bar and the shadow.
                updateTitleVisibility();
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        // The adapter is created before the detail arrives; it receives the detail later through
        // bindDetail in the request callback.
        adapter = new DetailAdapter(this, dataList, appBaseInfo);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
    }

    private void updateTitleVisibility() {
        // The shadow shows only when the list is off its top and the title bar is hidden; in every
        // other case it is GONE.
        if (computeScrollOffset() == 0) {
            setStatusShadowVisibility(View.GONE);
        } else {
            if (titleLayout.getVisibility() == View.INVISIBLE) {
                setStatusShadowVisibility(View.VISIBLE);
            } else {
                setStatusShadowVisibility(View.GONE);
            }
        }
        // The visibility checks ensure each show or hide animation starts only on a state change,
        // not on every scroll event.
        if (isHeaderScrolledPast()) {
            if (titleLayout.getVisibility() == View.INVISIBLE) {
                showTitleBar();
            }
        } else {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                this.hideTitleBar();
            }
        }
    }

    private void requestAppDetail() {
        if(!detailLoaded) {
            // The subscription is keyed by getTaskId(), which lets onNetChangeEvent cancel it when
            // the network drops.
            AppInfo.AppDetailReq req = AppInfo.AppDetailReq.newBuilder().setAppId(appId).build();
            AppRuntime.getInstance().subscribe(getTaskId(),ApiCode.GET_APP_DETAIL_INFO.getApiCode(), req, AppInfo.AppDetailRes.class,
                    new Action1<AppInfo.AppDetailRes>() {
                        @Override
                        public void call(AppInfo.AppDetailRes res) {
                            // A null response is handled the same way as an error: the loading
                            // view is dismissed and the retry row is shown.
                            if(res == null) {
                                dismissLoading();
                                showLoadError();
                                return;
                            }
                            appDetailRes = res;
                            //初始化appEntity
                            appEntity = new AppEntity((long) res.getApp().getId(), 1,
                                    res.getApp().getId(), (long) res.getApp().getApkSize(), res.getApp().getVersionCode(), res.getApp().getLabel(), res.getApp()
                                    .getPackageName(), res.getApp().getLogoUrl(), res.getApp().getApkUrl(), false);
                            dismissLoading();
                            detailLoaded = true;
                            // The adapter gets the detail first, then the header views and the
                            // download button are filled.
                            if(adapter != null) {
                                adapter.bindDetail(res,appEntity);
                            }
                            bindDetail(res);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismissLoading();
                            showLoadError();
                            Logger.logError("error = "+throwable.toString());
                        }
                    });
        }
    }
    /**
     * The error UI lives inside the first row of the list. The method only acts when that row is a
     * LinearLayout containing rlayout_load_error, and it returns silently otherwise. Any exception
     * raised while finding the views is reported through EventLogger instead of crashing the page.
     */
    public  void showLoadError() {
        try {
            View child = recyclerView.getChildAt(0);
            if (!(child instanceof LinearLayout)) {
                return;
            }
            LinearLayout vg = (LinearLayout) child;
            final RelativeLayout rlLoadError = (RelativeLayout) vg.findViewById(R.id.rlayout_load_error);
            if(rlLoadError != null) {
                rlLoadError.findViewById(R.id.llayout_reload).setVisibility(View.VISIBLE);
                final ImageView loadingIcon = (ImageView) rlLoadError.findViewById(R.id.iv_load);
                final TextView retryText = (TextView) rlLoadError.findViewById(R.id.txt_retry);
                retryText.setText("重新加载");
                loadingIcon.clearAnimation();

                // Each call installs a new listener. A click starts the spinner, then requests
                // again only when the network is available; otherwise it restores the "重新加载" label
                // and stops the spinner.
                rlLoadError.findViewById(R.id.txt_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingIcon != null) {
                            retryText.setText("加载中...");
                            loadingIcon.startAnimation(rotateAnimation);
                        }
                        if (LoadingErrorViews.checkNetworkAvailable()) {
                            requestAppDetail();
                        } else {
                            retryText.setText("重新加载");
                            loadingIcon.clearAnimation();
                        }
                    }
                });
            }
        }catch(Exception e){
            EventLogger.setUserId("详情页加载失败布局错误："+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the title and the back button both call finish, which also clears the static
            // guards.
            case R.id.txt_title: {
                finish();
                break;
            }
            case R.id.ibtn_bcak: {
                finish();
                break;
            }
            case R.id.ibtn_collect: {
                toggleCollect();
                break;
            }
            case R.id.ibtn_feedback: {
                // Shown only once the page scrolls, so the detail has loaded.
                DetailFeedBackActivity.start(this, appDetailRes.getApp().getId(), appDetailRes.getApp().getVersionCode(), appDetailRes.getApp().getLabel());
                break;
            }
        }
    }

    private void bindDetail(AppInfo.AppDetailRes detailRes) {

        DownloadAppInfo detailInfo = toAppDetailInfo(detailRes);
        downloadButton.bind(detailInfo);
        // The icon starts from the server's favourite flag; later toggles and bus events override
        // it.
        FavoriteHelper.setCollectIcon(detailRes.getIsFavourite(), collectButton, true);
        titleView.setText(detailRes.getApp().getLabel());
        downloadCountView.setText(FormatUtils.formatCount(detailRes.getApp().getCntDown()) + "次下载");
        // The download count is hidden when it is zero, and otherwise shows the formatted count
        // followed by "次下载".
        downloadCountView.setVisibility(detailRes.getApp().getCntDown() != 0 ? View.VISIBLE : View.GONE);
        sizeView.setText(FormatUtils.formatFileSize((long) detailRes.getApp().getApkSize()));
        ImageUtil.loadSmallImage(iconView, detailRes.getApp().getLogoUrl());
    }


    /**
     * 切换收藏状态
     */
    public void toggleCollect() {
        // Needs the detail to be loaded, because appEntity and appDetailRes are read here.
        // onSuccess and onFavoriteChanged differ only in their toast: the latter reports a
        // favourite saved locally and asks the user to log in. Both post the change, set the icon
        // and the adapter flag, and redraw the whole list. In onError, the boolean selects which
        // failure message is shown.
        FavoriteHelper.toggleFavorite(this, collectButton, true, appEntity, new FavoriteHelper.FavoriteCallback() {
            @Override
            public void onSuccess(boolean isFavorite) {
                if (isFavorite) {
                    ToastUtils.showToast("亲，收藏成功了哦");
                    EventPoster.postAppDetail(true, appDetailRes.getApp());
                    FavoriteHelper.setCollectIcon(true, collectButton, true);
                    adapter.setFavourite(true);
                } else {
                    ToastUtils.showToast("亲，取消收藏成功了哦");
                    EventPoster.postAppDetail(false, appDetailRes.getApp());
                    FavoriteHelper.setCollectIcon(false, collectButton, true);
                    adapter.setFavourite(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFavoriteChanged(boolean isFavorite) {
                if (isFavorite) {
                    ToastUtils.showToast("亲，已收藏至本地，为了防止收藏记录丢失，请尽快登录账号哦");
                    EventPoster.postAppDetail(true, appDetailRes.getApp());
                    FavoriteHelper.setCollectIcon(true, collectButton, true);
                    adapter.setFavourite(true);
                } else {
                    ToastUtils.showToast("亲，取消收藏成功了哦");
                    EventPoster.postAppDetail(false, appDetailRes.getApp());
                    FavoriteHelper.setCollectIcon(false, collectButton, true);
                    adapter.setFavourite(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, boolean success) {
                if (success) {
                    ToastUtils.showToast("收藏失败");
                } else {
                    ToastUtils.showToast("取消收藏失败");
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCollectEvent(AppDetailEvent event) {
        if (event != null) {
            if (event.getSuccess()) {
                adapter.setFavourite(true);
                FavoriteHelper.setCollectIcon(true, collectButton, true);
            } else {
                adapter.setFavourite(false);
                FavoriteHelper.setCollectIcon(false, collectButton, true);
            }
        }
    }

    /**
     * Pins the window to the bottom at full display width. When a navigation bar exists, or on
     * Lollipop and later, the height grows by the navigation bar height.
     */
    public void adjustWindow() {
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        if (StatusBarUtil.hasNavigationBar(this)||Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            //设置导航栏的高度给swipeview底部
            layoutParams.height = display.getHeight()+StatusBarUtil.getNavigationBarHeight(this);
        }
        getWindow().setAttributes(layoutParams);
    }

    public void showTitleBar() {
        titleLayout.setVisibility(View.VISIBLE);
        // showAnimator stays null until the first focus change, so an earlier call only makes the
        // bar visible, without sliding it.
        if (showAnimator != null) showAnimator.start();
    }

    public void hideTitleBar() {
        // Builds a fresh animator from the current height on every call; for example, a 56 px bar
        // slides from 0 to -56.
        PropertyValuesHolder pva = PropertyValuesHolder.ofFloat("translationY", 0, -(float) titleLayout.getHeight());
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(titleLayout, pva).setDuration(TITLE_ANIMATION_DURATION);
        hideAnimator.start();
        titleLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Estimates how far the list has scrolled: (first visible position + 1) × the first child's
     * height, minus that child's decorated bottom. At the top, position 0 with height 300 and
     * bottom 300 gives 0. After scrolling 120 px, the bottom is 180, giving 120. Further down,
     * earlier rows are counted at the current first child's height. At least one child must be
     * laid out.
     */
    public int computeScrollOffset() {
        LinearLayoutManager llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstView = recyclerView.getChildAt(0);
        int firstViewPos = llManager.findFirstVisibleItemPosition() + 1;
        int firstViewHeight = firstView.getHeight();
        return firstViewPos * firstViewHeight - llManager.getDecoratedBottom(firstView);
    }

    public boolean isHeaderScrolledPast() {
        LinearLayoutManager llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The header counts as scrolled past once the first fully visible item is at position 3 or
        // later, or when no item is fully visible (-1).
        return llManager.findFirstCompletelyVisibleItemPosition() >= 3 || llManager.findFirstCompletelyVisibleItemPosition() == -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to ShareHelper and to FavoriteHelper's login handling, which can
        // complete a favourite started before login.
        taskHelper.onActivityResult(this, requestCode, resultCode, data);
        FavoriteHelper.onLoginResult(this, collectButton, requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNetChangeEvent(NetworkState networkState) {
        if (!networkState.available) {
            // A lost network cancels the pending detail request for this task. A restored network
            // requests again, which does nothing once the detail has loaded.
            AppRuntime.getInstance().cancelSubscription(getTaskId());
        } else {
            requestAppDetail();
        }
    }

    @Override
    public void finish() {
        // The guards are cleared before the activity finishes, so a new start for the same app is
        // accepted.
        initLayoutFactory();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Logger.logError("已经打开：onDestory");
        // Dismisses any share dialog and stops the retry spinner before the views go away.
        if(taskHelper != null) {
            taskHelper.dismissDialog();
        }
        if(rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        super.onDestroy();
    }
}
