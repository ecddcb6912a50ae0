/*
 * Shows every gift bag offered for one app, chosen by the "appId" intent extra, and lets the user
 * claim them once signed in with the app installed. initViews wires the views and, for a valid id,
 * calls initLayoutFactory, which sends an AppRuntime request whose success callback runs
 * showGiftSet to fill the app header, bind the download button and refill the gifts list that the
 * adapter shares. updateLoginState turns login and install status into loginState and the
 * snackbar, and onClick reads it to choose between login and download. Package-change and config
 * events, claim results and onResume all re-run this evaluation or the whole request.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.GiftCollAdapter;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.GiftCollItem;
import com.evredex.swappmarket.event.ConfigChangeEvent;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.GiftGetUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 礼包集合
 */

public class GiftCollActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SimpleDraweeView banner;
    private SimpleDraweeView miniIcon;
    private TextView nameView;
    private TextView downloadCountView;
    private TextView sizeView;
    private View stateBarView;
    private TextView snackbarText;
    private TextView snackbarButton;
    private CirculBtn downloadButton;
    private RelativeLayout snackbarLayout;
    private LinearLayout notFoundLayout; //app不存在的情况

    private GiftCollAdapter adapter;
    /**
     * Set from the "appId" extra; -1 means the extra was missing, and then no request is ever
     * sent.
     */
    private int appId;
    /**
     * Built from the loaded app in showGiftSet and reused by addDownloadTask, so it is null until
     * the first successful load.
     */
    private DownloadAppInfo downloadTask;
    /**
     * Null until a response other than NOT_FOUND arrives; refreshState returns early while it is
     * null.
     */
    private AppInfo.AppLiteDetail app;

    private RelativeLayout loadingLayout;
    /**
     * Set to true on every updateLoginState call, so after the first successful load each onResume
     * with a signed-in user requests the set again.
     */
    private boolean pendingReload = false;
    /**
     * Raw list passed by reference to the adapter; showGiftSet clears and refills this same
     * instance, so notifyDataSetChanged is enough to show new rows.
     */
    private List gifts;
    // 0: 可领取, 1: 需登录, 2: 需安装
    private int loginState = 0;
    /**
     * Cleared after the first success, so later reloads skip the loading style in
     * initLayoutFactory.
     */
    private boolean firstLoad = true;
    private View noGiftLayout;
    private LinearLayout titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_coll);
        initViews();
    }

    private void initViews() {
        // Registration lets the @Subscribe methods below receive package and config events on the
        // main thread.
        EventPoster.register(this);
        WindowUtils.setupWindow(this.getWindow());
        getWindow().setBackgroundDrawable(null);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        banner = (SimpleDraweeView) findViewById(R.id.sdv_banner);
        miniIcon = (SimpleDraweeView) findViewById(R.id.app_mini_icon);
        nameView = (TextView) findViewById(R.id.app_name);
        downloadCountView = (TextView) findViewById(R.id.tv_dnum);
        sizeView = (TextView) findViewById(R.id.app_size);

        stateBarView = findViewById(R.id.statebar_view);
        snackbarLayout = (RelativeLayout) findViewById(R.id.snackbar_layout);
        snackbarText = (TextView) findViewById(R.id.snackbar_tv);

        downloadButton = (CirculBtn) findViewById(R.id.cpb_download);

        snackbarButton = (TextView) findViewById(R.id.snackbar_btn);
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        notFoundLayout = (LinearLayout) findViewById(R.id.not_found_layout);

        snackbarButton.setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        findViewById(R.id.tx_title_layout).setOnClickListener(this);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        gifts = new ArrayList<>();

        noGiftLayout = findViewById(R.id.no_gift_list_layout);
        noGiftLayout.setVisibility(View.INVISIBLE);

        // The status-bar spacer view is sized to the real status bar height only on KitKat and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stateBarView.getLayoutParams();
            params.height = DeviceInfo.getStatusBarHeight(this);
            stateBarView.setLayoutParams(params);
        }

        banner.setVisibility(View.VISIBLE);
        // The bundled banner shows until showGiftSet finds a non-empty image URL in the response.
        ImageUtil.loadResourceImage(banner, R.mipmap.bg_coll_banner);

        appId = getIntent().getIntExtra("appId", -1);

        // Without an id, only the not-found layout is shown; the adapter is never created, so the
        // paths that use it are not reached.
        if (appId == -1) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new GiftCollAdapter(this, gifts);
            recyclerView.setAdapter(adapter);
            initLayoutFactory();
        }
    }

    /**
     * Each call sends a fresh request, and the error path hands over a listener that calls this
     * method again, so one tap retries.
     */
    protected void initLayoutFactory() {
        // The loading style is applied only before the first success; reloads from onResume keep
        // the current content visible.
        if (firstLoad) applyFontStyle(loadingLayout);

        AppInfo2.AppGiftBagSetDetailReq req = AppInfo2.AppGiftBagSetDetailReq.newBuilder()
                .setAppId(appId).build();

        // The request is tied to getTaskId(); the two Action1 callbacks receive Object and cast it
        // to the response class or Throwable.
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.GIFT_SET_DETAIL_INFO.getApiCode(), req, AppInfo2.AppGiftBagSetDetailRes.class, new Action1() {
            @Override
            public void call(Object o) {
                onGiftSetLoaded((AppInfo2.AppGiftBagSetDetailRes) o);
            }

            public void onGiftSetLoaded(AppInfo2.AppGiftBagSetDetailRes response) {
                showGiftSet(response);
                applyLayoutStyle(loadingLayout);
                // Cleared only after showGiftSet has run, so a failed first attempt still shows
                // the loading style on retry.
                firstLoad = false;
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onGiftSetError((Throwable) o);
            }

            public void onGiftSetError(Throwable t) {
                // 加载失败时换成重试界面，点击重新请求
                applyFontStyleWithListener(loadingLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initLayoutFactory();
                    }
                });
            }
        });
    }

    private void showGiftSet(AppInfo2.AppGiftBagSetDetailRes response) {
        // NOT_FOUND shows the not-found layout and leaves app null, which keeps refreshState from
        // doing anything.
        if (response.getCode() == AppInfo2.AppGiftBagSetDetailRes.CODE.NOT_FOUND) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            stateBarView.setBackgroundColor(getResources().getColor(R.color.transparent_black));
            app = response.getApp();

            nameView.setText(app.getLabel());
            // The formatted download count is followed by a "次下载" (downloads) suffix.
            downloadCountView.setText(FormatUtils.formatCount(app.getCntDown()) + "次下载");
            sizeView.setText(FormatUtils.formatFileSize(app.getApkSize()) + "");
            ImageUtil.loadSmallImage(miniIcon, app.getLogoUrl());
            // An empty image string keeps the banner already loaded; otherwise the URL is loaded
            // with a default placeholder.
            if (!response.getImage().isEmpty()) {
                ImageUtil.loadImageWithDefault(banner, response.getImage(), R.mipmap.ic_default__horizontal);
            }
            // 将appid放入图标的tag中
            miniIcon.setTag(response.getApp().getId());
            // The id stored in the tag is what onClick passes on to DetailActivity.
            miniIcon.setOnClickListener(this);

            // The download task is rebuilt on every load and bound to the circular button, tagged
            // with the GIF click-position code.
            downloadTask = new DownloadAppInfo(buildDownloadInfo(app));
            downloadTask.setClickPosCode(ClickModule.GIF.getCode());
            downloadButton.bind(downloadTask);

            // Must run after app is assigned, because the install check reads app's package name.
            updateLoginState();

            // Clearing first keeps a reload from doing the same request from appending duplicate
            // rows.
            gifts.clear();
            for (int i = 0; i < response.getGiftListCount(); i++) {
                AppInfo2.AppGiftBagSetDetailRes.AppGiftBagSet gift = response.getGiftList(i);
                gifts.add(new GiftCollItem(gift.getId(), gift.getName(), gift.getContent(), gift.getCntAvailable(), gift.getCntTotal(), gift.getIsGet()));
            }

            // Only an empty list changes the no-gift view's visibility here; the view starts
            // INVISIBLE in initViews.
            if (response.getGiftListCount() == 0) {
                noGiftLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks run in priority order: not signed in gives state 1 with a login button, an
     * uninstalled package gives state 2 with the download button, and otherwise state 0 hides both
     * and re-sets the adapter so the rows are bound again.
     */
    private void updateLoginState() {
        pendingReload = true;
        if (!AppRuntime.hasUserName()) {
            snackbarLayout.setVisibility(View.VISIBLE);
            snackbarText.setText("登录后才能领取");
            snackbarButton.setVisibility(View.VISIBLE);
            snackbarButton.setText("登录");
            loginState = 1;
        } else if (!AppUtils.isAppInstalled(this, app.getPackageName())) {
            snackbarLayout.setVisibility(View.VISIBLE);
            snackbarText.setText("安装后才能领取该礼包");
            snackbarButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            loginState = 2;
        } else {
            downloadButton.setVisibility(View.INVISIBLE);
            snackbarLayout.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
            loginState = 0;
        }
    }

    /**
     * OK and REGETCODE mark the item claimed, and NOCODE zeroes its available count; every code,
     * including other failures, then re-evaluates state and redraws the list.
     */
    public void onGiftClaimed(GiftCollItem item, AppInfo.AppGiftBagGetRes.Code code) {
        if (code == AppInfo.AppGiftBagGetRes.Code.OK
                || code == AppInfo.AppGiftBagGetRes.Code.REGETCODE) {
            item.setIsGet(true);
        }

        if (code == AppInfo.AppGiftBagGetRes.Code.NOCODE) {
            item.setCntAvailable(0);
        }
        refreshState();
    }

    private void refreshState() {
        // Guards against events that arrive before a successful load or after NOT_FOUND.
        if (app == null) return;
        updateLoginState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_icon2:
                onBackPressed();
                break;

            case R.id.tx_title_layout:
                onBackPressed();
                break;
            case R.id.app_mini_icon:
                // The integer tag is turned into a string by concatenation, and -1 is passed as
                // the last argument.
                DetailActivity.startByAppId(this, v.getTag() + "", -1);
                break;
            case R.id.snackbar_btn:
                // In state 0 the snackbar is hidden, so a tap does nothing.
                if (loginState == 1)
                    goLogin();
                else if (loginState == 2)
                    addDownloadTask();
                break;
        }
    }

    public void goLogin() {
        EventLogger.logGiftSetLogin(this);
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void addDownloadTask() {
        EventLogger.logGiftSetDownload(this);
        DownloadUtils.installOrDownload(downloadTask, this);
        ToastUtils.showToast("已添加" + app.getLabel() + "下载任务");
    }

    public static void start(Activity activity, int appId) {
        Intent intent = new Intent(activity, GiftCollActivity.class);
        intent.putExtra("appId", appId);
        activity.startActivity(intent);
    }

    /**
     * Needs app to be loaded, because the gift request carries the app's package name.
     */
    public void addToDownload(GiftCollItem item) {
        GiftGetUtils.requestGift(this, item, app.getPackageName());
    }

    private AppDetailItem buildDownloadInfo(AppInfo.AppLiteDetail appInfo) {
        return AppDetailItem.fromLiteDetail(appInfo, 1, 2);
    }

    /**
     * Returns 0, 1 or 2 with the meanings noted on loginState.
     */
    public int getState() {
        return loginState;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPackageChangeEvent(PackageChangeEvent event) {
        refreshState();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateChengeEvent(ConfigChangeEvent event) {
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Signing in on LoginActivity and returning here triggers a reload with the updated claim
        // status.
        if (pendingReload && AppRuntime.hasUserName()) {
            initLayoutFactory();
        }
    }
}
