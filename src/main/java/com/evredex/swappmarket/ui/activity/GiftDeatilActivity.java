/*
 * Shows one gift bag, chosen by the "giftId" intent extra, and handles claiming it, copying its
 * code and installing its game. initLayoutFactory requests the detail, and its success callback
 * stores the response in detail, binds a download task, then runs bindDetail for the static fields
 * and updateButtons for the claim controls. updateButtons is the single place that derives
 * claimState and the button and snackbar states from detail, login and install status.
 * Package-change and config events re-run updateButtons, onResume re-runs the whole request, and
 * onGiftClaimed patches the views directly after a claim attempt.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.event.ConfigChangeEvent;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.widgets.GiftProLineImageView;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.GiftGetUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.functions.Action1;

/**
 * 礼包详情
 */

public class GiftDeatilActivity extends BaseActivity {

    /**
     * -1 means the extra was missing; only the error layout is shown then.
     */
    private int giftId;
    private RelativeLayout loadingLayout;
    private ScrollView scrollView;
    private SimpleDraweeView iconView;
    private TextView nameView;
    private TextView gameView;
    private TextView contentView;
    private TextView priceView;
    private TextView timeView;
    private TextView usageView;
    private GiftProLineImageView progressLine;
    private TextView remainView;

    private TextView claimButton;
    private LinearLayout cardLayout;
    private TextView cdkView;
    private TextView copyButton;

    private TextView snackbarText;
    private TextView snackbarButton;
    private RelativeLayout snackbarLayout;
    private CirculBtn downloadButton;

    private LinearLayout errLayout;
    private TextView introView;
    // 1: 需登录, 2: 需安装
    private int claimState = 0;
    /**
     * Kept so later events and taps can rebuild the button state; null until a response other than
     * NOT_FOUND arrives.
     */
    private AppInfo2.AppGiftBagDetailRes detail;
    /**
     * Set by the first successful updateButtons; from then on every onResume with a signed-in user
     * reloads the detail.
     */
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_detail);
        initViews();
    }

    private void initViews() {
        // Needed for the @Subscribe handlers below to receive package and config events.
        EventPoster.register(this);
        WindowUtils.setupActivityWindow(this);
        getWindow().setBackgroundDrawable(null);

        scrollView = (ScrollView) findViewById(R.id.gift_detail_scroll);
        iconView = (SimpleDraweeView) findViewById(R.id.gift_icon);
        nameView = (TextView) findViewById(R.id.gift_name);
        gameView = (TextView) findViewById(R.id.gift_game);
        introView = (TextView) findViewById(R.id.gift_intro);

        progressLine = (GiftProLineImageView) findViewById(R.id.gift_pro_line);
        claimButton = (TextView) findViewById(R.id.gift_get_btn);
        remainView = (TextView) findViewById(R.id.gift_remain);
        cardLayout = (LinearLayout) findViewById(R.id.llayout_card);

        cdkView = (TextView) findViewById(R.id.tv_cdk);
        copyButton = (TextView) findViewById(R.id.gift_btn);
        contentView = (TextView) findViewById(R.id.gift_content);
        priceView = (TextView) findViewById(R.id.gift_price);
        timeView = (TextView) findViewById(R.id.gift_time);
        usageView = (TextView) findViewById(R.id.gift_usage);

        snackbarLayout = (RelativeLayout) findViewById(R.id.snackbar_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);

        snackbarText = (TextView) findViewById(R.id.snackbar_tv);
        snackbarButton = (TextView) findViewById(R.id.snackbar_btn);
        errLayout = (LinearLayout) findViewById(R.id.err_layout);

        downloadButton = (CirculBtn) findViewById(R.id.cpb_download);

        copyButton.setOnClickListener(this);
        snackbarButton.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        findViewById(R.id.tx_title_layout).setOnClickListener(this);

        giftId = getIntent().getIntExtra("giftId", -1);

        if (giftId == -1) {
            errLayout.setVisibility(View.VISIBLE);
        } else {
            initLayoutFactory();
        }
    }

    /**
     * The content is hidden and the loading style shown on every call, including retries and
     * reloads from onResume.
     */
    protected void initLayoutFactory() {
        scrollView.setVisibility(View.INVISIBLE);
        applyFontStyle(loadingLayout);

        AppInfo2.AppGiftBagDetailReq req = AppInfo2.AppGiftBagDetailReq.newBuilder().setGiftId(giftId).build();
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.GIFT_DETAIL_INFO.getApiCode(), req, AppInfo2.AppGiftBagDetailRes.class, new Action1() {
            @Override
            public void call(Object o) {
                onDetailLoaded((AppInfo2.AppGiftBagDetailRes) o);
            }

            public void onDetailLoaded(AppInfo2.AppGiftBagDetailRes response) {
                // The loading style is replaced before checking the code, so NOT_FOUND shows the
                // error layout without the loading view.
                applyLayoutStyle(loadingLayout);
                if (response.getCode() == AppInfo2.AppGiftBagDetailRes.CODE.NOT_FOUND) {
                    errLayout.setVisibility(View.VISIBLE);
                } else {
                    // detail must be assigned before bindDetail and updateButtons, which both read
                    // it.
                    detail = response;
                    // This task feeds the circular button; addDownloadTask builds its own separate
                    // task from the same app.
                    DownloadAppInfo task = new DownloadAppInfo(buildDownloadInfo(detail.getApp()));
                    task.setClickPosCode(ClickModule.GIF.getCode());
                    downloadButton.bind(task);
                    bindDetail();
                    updateButtons();
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onDetailError((Throwable) o);
            }

            public void onDetailError(Throwable t) {
                applyFontStyleWithListener(loadingLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initLayoutFactory();
                    }
                });
            }
        });
    }

    /**
     * Fills the fields that do not depend on login or install state and makes the scroll content
     * visible again.
     */
    private void bindDetail() {
        scrollView.setVisibility(View.VISIBLE);
        ImageUtil.loadSmallImage(iconView, detail.getApp().getLogoUrl());
        nameView.setText(detail.getGiftName());// 礼包名字,
        gameView.setText(detail.getApp().getLabel()); //游戏名字.
        contentView.setText(detail.getGiftContent());   // 当前礼包的简介
        priceView.setText(detail.getGiftPrice() + "RMB");// 礼包价值
        String time = "";
        // Formats as year, month and day with Chinese unit characters.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日");
        // The expiry time is treated as seconds and scaled to milliseconds for Date, for example
        // 1000 becomes 1,000,000.
        Long timeLong = Long.valueOf(detail.getExpiryTime()) * 1000;
        time += dateformat.format(new Date(timeLong));
        timeView.setText(time);
        usageView.setText(detail.getDescrible() + "");
        // Integer percentage of codes left, truncated: 37 available of 50 gives 3700 / 50 = 74; a
        // zero total gives 0 to avoid dividing by zero.
        int percent = detail.getCntTotal() == 0 ? 0 : detail.getCntAvailable() * 100 / detail.getCntTotal();


        introView.setText(detail.getApp().getIntro());
        // The bar is drawn at the given percent of a 200dp width converted to pixels.
        progressLine.setProgress(percent, DimenUtil.dp2px(200.0F));
        remainView.setText("剩余" + percent + "%");
    }

    /**
     * The branches are checked in order: already claimed, taken down (OUT), not signed in, game
     * not installed, none left, and otherwise claimable; only the last one sets the "领取" label
     * that claimGift accepts.
     */
    private void updateButtons() {
        // Events can arrive before the first load; this return also leaves loaded false until
        // then.
        if (detail == null) return;
        loaded = true;
        // Reset first so a branch that needs no snackbar action never keeps a stale login or
        // install state.
        claimState = 0;
        downloadButton.setVisibility(View.INVISIBLE);
        // A claimed gift shows its code card instead of the claim button; if the game is missing,
        // only an install prompt with the download button is added.
        if (detail.hasIsGet()) {
            claimButton.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
            snackbarLayout.setVisibility(View.GONE);
            cdkView.setText(detail.getGiftCode());

            if (!AppUtils.isAppInstalled(this, detail.getApp().getPackageName())) {
                snackbarLayout.setVisibility(View.VISIBLE);
                snackbarText.setText("游戏未安装");
                snackbarButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
        } else if (detail.getStatus() == AppInfo2.AppGiftBagDetailRes.STATUS.OUT) {
            claimButton.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
            snackbarLayout.setVisibility(View.GONE);
            claimButton.setTextColor(0xff666666);
            claimButton.setText("已下架");
            claimButton.setBackgroundResource(R.drawable.btn_open_state_selector);
        } else if (!AppRuntime.hasUserName()) {
            claimButton.setVisibility(View.GONE);
            snackbarLayout.setVisibility(View.VISIBLE);
            snackbarText.setText("登录后才能领取");
            snackbarButton.setVisibility(View.VISIBLE);
            snackbarButton.setText("登录");
            claimState = 1;
        }
        else if (!AppUtils.isAppInstalled(this, detail.getApp().getPackageName())) {
            claimButton.setVisibility(View.GONE);
            snackbarLayout.setVisibility(View.VISIBLE);
            snackbarText.setText("安装后才能领取该礼包");
            snackbarButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            claimState = 2;
        }
        else if (detail.getCntAvailable() == 0) {
            claimButton.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
            snackbarLayout.setVisibility(View.GONE);
            claimButton.setTextColor(0xff666666);
            claimButton.setText("已领完");
            claimButton.setBackgroundResource(R.drawable.btn_open_state_selector);
        } else {
            claimButton.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
            claimButton.setTextColor(Color.WHITE);
            snackbarLayout.setVisibility(View.GONE);
            claimButton.setText("领取");
            claimButton.setBackgroundResource(R.drawable.btn_download_state_selector);
        }
    }

    /**
     * OK and REGETCODE reveal the returned code in the card; NOCODE sets the bar to 0% and turns
     * the button into the grey "已领完" label; other codes change nothing on screen.
     */
    public void onGiftClaimed(String code, AppInfo.AppGiftBagGetRes.Code errCode) {
        if (errCode == AppInfo.AppGiftBagGetRes.Code.OK
                || errCode == AppInfo.AppGiftBagGetRes.Code.REGETCODE) {
            claimButton.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
            cdkView.setText(code);
        }

        if (errCode == AppInfo.AppGiftBagGetRes.Code.NOCODE) {
            progressLine.setProgress(0, DimenUtil.dp2px(200.0F));
            remainView.setText("剩余0%");
            claimButton.setTextColor(0xff666666);
            claimButton.setText("已领完");
            claimButton.setBackgroundResource(R.drawable.btn_open_state_selector);
        }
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
            // Only states 1 and 2 have an action; state 0 ignores the tap.
            case R.id.snackbar_btn:
                if (claimState == 1)
                    goLogin();
                else if (claimState == 2)
                    addDownloadTask();
                break;

            case R.id.gift_get_btn:
                claimGift();
                break;
            case R.id.gift_btn:
                // Copies whatever the code view shows, which is the gift code once the card has
                // been filled.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(cdkView.getText() + "");
                ToastUtils.showToast("复制成功");
                break;
        }
    }

    public void goLogin() {
        EventLogger.logGiftDetailLogin(this);
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void addDownloadTask() {
        EventLogger.logGiftDetailDownload(this);
        DownloadAppInfo task = new DownloadAppInfo(buildDownloadInfo(detail.getApp()));
        task.setClickPosCode(ClickModule.GIF.getCode());

        DownloadUtils.installOrDownload(task, this);
        ToastUtils.showToast("已添加" + detail.getApp().getLabel() + "下载任务");
    }

    private AppDetailItem buildDownloadInfo(AppInfo.AppLiteDetail appInfo) {
        return AppDetailItem.fromLiteDetail(appInfo, 1, 2);
    }

    /**
     * Comparing the label text gates the request: only the claimable branch of updateButtons sets
     * "领取", so taken-down, used-up or already-claimed gifts send nothing.
     */
    public void claimGift() {
        if ( "领取".equals(claimButton.getText()))
            GiftGetUtils.requestGiftById(this, giftId, detail.getApp().getPackageName());
    }

    /**
     * Installing or removing a package can move the gift between the install prompt and the
     * claimable state.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPackageChangeEvent(PackageChangeEvent event) {
        updateButtons();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateChengeEvent(ConfigChangeEvent event) {
        updateButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first successful load this does nothing; afterwards it refetches so a login
        // made in LoginActivity shows up.
        if (loaded && AppRuntime.hasUserName()) {
            initLayoutFactory();
        }
    }

    /**
     * Works from any Context; the id is read back in initViews under the same "giftId" key.
     */
    public static void start(Context context, int giftId) {
        Intent intent = new Intent(context, GiftDeatilActivity.class);
        intent.putExtra("giftId", giftId);
        context.startActivity(intent);
    }

}
