/*
 * Hosts the main screen: a four-tab bottom bar that swaps fragments in one container, plus a left
 * sliding menu showing the user's profile, accumulated traffic, sign-in state, pending updates and
 * VPN status. onCreate builds the views and the menu, asks for location permission, listens for
 * connectivity changes, schedules a user-info fetch and creates the fragments. onResume then
 * redraws the menu from the user data cached in AppRuntime. The responses handled by fetchUserInfo
 * and fetchFlowInfo write into AppRuntime and preferences and update menu views directly, while
 * event-bus subscribers advance the banner and relabel the VPN item. AppRuntime's logged-in flag
 * is shared state: onOpen and refreshSlidingMenu check it before calling fetchFlowInfo, which
 * clears it while its request is outstanding.
 */
package com.evredex.swappmarket.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.base.TitleFragment;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.RefreshEvent;
import com.evredex.swappmarket.event.VpnStateEvent;
import com.evredex.swappmarket.model.appinfo.ConfigBundle;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.StartupLog;
import com.evredex.swappmarket.report.VpnLog;
import com.evredex.swappmarket.service.TetherService;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.dialog.FreeNetDialog;
import com.evredex.swappmarket.ui.game.AppTabFragment;
import com.evredex.swappmarket.ui.game.FindFragment;
import com.evredex.swappmarket.ui.game.GameFragment;
import com.evredex.swappmarket.ui.game.RankTabFragment;
import com.evredex.swappmarket.ui.widgets.cycleview.TouchViewPager;
import com.evredex.swappmarket.ui.widgets.slidingmenu.SlidingMenu;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.LocationUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.SnackbarUtils;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.yukusoft.assist.proto.msg.client.User;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class IndexActivity extends BaseActivity implements SlidingMenu.OnOpenListener {

    /**
     * View ids given to the inflated sliding-menu items (base id plus item index) and matched in
     * onClick. Because they are final with constant initializers, they are compile-time constants,
     * which is what lets them serve as switch case labels.
     */
    private final int freeNetItemId = 20160;
    private final int giftItemId = 20161;
    private final int feedbackItemId = 20162;
    /**
     * Request codes that pair each permission request with its branch in
     * onRequestPermissionsResult.
     */
    private final int cameraRequestCode = 10;
    private final int locationRequestCode = 11;
    // 找资源 应用 游戏 排行的icon
    private final int[][] tabIconResources = {
            {R.mipmap.ic_index_find_pressed, R.mipmap.ic_index_find_normal},
            {R.mipmap.ic_index_app_pressed, R.mipmap.ic_index_app_normal},
            {R.mipmap.ic_index_game_pressed, R.mipmap.ic_index_game_normal},
            {R.mipmap.ic_index_rank_pressed, R.mipmap.ic_index_rank_normal}
    };
    /**
     * Icons for the sliding-menu items, in the order of the item-name array. initLayoutFactory
     * indexes this array by that position, so the name array may list at most three entries.
     */
    private final int[] menuIconResources = new int[]{
            R.drawable.ic_sli_vpn_selector,
            R.drawable.ic_sli_gift_selector,
            R.drawable.ic_sli_feedback_selector
    };
    /**
     * Request code for CheckFlowActivity; onActivityResult refetches flow info only when this code
     * comes back with RESULT_OK.
     */
    private final int checkFlowRequestCode = 20;
    // 底下tab文字和图标的集合
    private List<ImageView> tabIcons;
    /**
     * Parallel to tabIcons and fragments: index 0 to 3 refers to the same tab in all three lists.
     */
    private List<TextView> tabTitles;
    /**
     * Index of the visible tab. selectTab hides the fragment at this index and restores its normal
     * icon and grey title before moving to the new tab.
     */
    private int currentTab = 0;
    /**
     * Cleared by the logged-out branch of refreshSlidingMenu and after a sign-in result. The loop
     * in initLayoutFactory uses a local array of the same name, not this list.
     */
    private List<String> itemNames;
    private List<Fragment> fragments;
    /**
     * Holds the last no-network snackbar so that a later connectivity broadcast can dismiss it;
     * null until the first outage.
     */
    private Snackbar networkSnackbar;
    private LinearLayout avatarLayout;
    private RelativeLayout updateItemLayout;
    private TextView loginRegisterText;
    private SimpleDraweeView userIconView;
    private TextView updateText;
    private TextView waitText;
    private TextView appCountText;
    private TextView nicknameText;
    private TextView usernameText;
    private TextView trafficText;
    private TextView loginCheckText;
    private TextView vpnStatusText;
    private ImageView userSexIcon;
    private Button signButton;
    /**
     * Last known flow and sign-in data. It is null when there is no user, after a failed flow
     * request, or before any fetch.
     */
    private ConfigBundle flowInfo;
    /**
     * Set by a fragment through setBannerPager; null until then, so every use checks for null
     * first.
     */
    private TouchViewPager bannerPager;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver;
    private SlidingMenu slidingMenu;

    /**
     * The order matters here. The content view must exist before initViews and the sliding menu
     * look up views, and initFragments commits the first tab into the container defined by that
     * layout. Setting the logged-in flag to true opens the gate for the first fetchFlowInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        EventPoster.register(this);
        initViews();
        initLayoutFactory();
        requestLocationPermission();
        registerNetworkReceiver();
        scheduleUserInfoLoad();
        AppRuntime.setLoggedIn(true);
        initFragments();
    }

    /**
     * Re-reads the launching intent's "current" extra on every resume, so a value of 0 to 3
     * reselects that tab, while -1 (absent) leaves the tab alone. It then flags the banner with
     * setDeskTop(true), which onPause undoes, and redraws the menu; that redraw may start a flow
     * fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getIntent() != null && getIntent().getIntExtra("current", -1) != -1) {
            selectTab(getIntent().getIntExtra("current", -1));
        }
        AppUtils.cancelNotification(805306368);
        AppUtils.cancelNotification(536870912);
        if (bannerPager != null) bannerPager.setDeskTop(true);
        refreshSlidingMenu();
    }

    /**
     * Collects the four bottom-tab icons and titles in tab order, which must match
     * tabIconResources and the fragments list, and routes each tab layout's clicks to onClick.
     */
    private void initViews() {
        // Drops the window background so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        itemNames = new ArrayList<>();
        tabIcons = new ArrayList<>();
        tabIcons.add((ImageView) findViewById(R.id.img_one_icon));
        tabIcons.add((ImageView) findViewById(R.id.img_two_icon));
        tabIcons.add((ImageView) findViewById(R.id.img_three_icon));
        tabIcons.add((ImageView) findViewById(R.id.img_four_icon));

        tabTitles = new ArrayList<>();
        tabTitles.add((TextView) findViewById(R.id.txt_bottom1));
        tabTitles.add((TextView) findViewById(R.id.txt_bottom2));
        tabTitles.add((TextView) findViewById(R.id.txt_bottom3));
        tabTitles.add((TextView) findViewById(R.id.txt_bottom4));

        findViewById(R.id.bottom_layout1).setOnClickListener(this);
        findViewById(R.id.bottom_layout2).setOnClickListener(this);
        findViewById(R.id.bottom_layout3).setOnClickListener(this);
        findViewById(R.id.bottom_layout4).setOnClickListener(this);
        WindowUtils.applyWindowStyle(getWindow());
    }

    /**
     * Builds the sliding menu, attaches it to this activity, caches its views and inflates one
     * entry per name in the item-name string array. Entry i gets id freeNetItemId + i, so the
     * first three entries map to the free-net, gift and feedback cases in onClick.
     */
    public void initLayoutFactory() {
        this.slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setTouchModeBehind(0);
        // The menu covers 21/25 of the screen width using integer math; a 1080-pixel-wide screen
        // gives 1080 * 21 / 25 = 907 pixels.
        slidingMenu.setBehindWidth(DeviceInfo.getScreenWidth(this) * 21 / 25);
        slidingMenu.attachToActivity(this, 1, true);
        slidingMenu.setShadowWidth(20);
        slidingMenu.setFadeDegree(0.5f);
        // setMenu supplies the menu layout; the findViewById lookups below search that layout, so
        // they depend on this call having run.
        slidingMenu.setMenu(R.layout.layout_slidingmenu_content);
        slidingMenu.setOnOpenListener(this);

        avatarLayout = (LinearLayout) slidingMenu.findViewById(R.id.llayout_sliding_icons);
        loginRegisterText = (TextView) slidingMenu.findViewById(R.id.login_register);
        userIconView = (SimpleDraweeView) slidingMenu.findViewById(R.id.sdv_sli_user_icon);
        updateItemLayout = (RelativeLayout) slidingMenu.findViewById(R.id.rlayout_update_item);
        userSexIcon = (ImageView) slidingMenu.findViewById(R.id.user_sex);
        nicknameText = (TextView) slidingMenu.findViewById(R.id.sliding_nickname);
        usernameText = (TextView) slidingMenu.findViewById(R.id.sliding_username);
        updateText = (TextView) slidingMenu.findViewById(R.id.update_txt_right);
        appCountText = (TextView) slidingMenu.findViewById(R.id.txt_sli_appcount);
        waitText = (TextView) slidingMenu.findViewById(R.id.sli_deng);
        trafficText = (TextView) slidingMenu.findViewById(R.id.txt_slidingmenu_traffic);
        loginCheckText = (TextView) slidingMenu.findViewById(R.id.txt_login_check);
        signButton = (Button) slidingMenu.findViewById(R.id.btn_check);
        LinearLayout itemLayout = (LinearLayout) slidingMenu.findViewById(R.id.sli_item_layout);

        slidingMenu.findViewById(R.id.slidingmenumain_sign).setOnClickListener(this);
        slidingMenu.findViewById(R.id.llayout_setting).setOnClickListener(this);
        slidingMenu.findViewById(R.id.btn_sli_update).setOnClickListener(this);
        loginRegisterText.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        signButton.setOnClickListener(this);
        updateItemLayout.setOnClickListener(this);

        String[] itemNames = getResources().getStringArray(R.array.slidingment_item_texts);
        for (int i = 0; i < itemNames.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_slidingmenu_enter, itemLayout, false);
            TextView nameText = (TextView) itemView.findViewById(R.id.txt_sli_item_title);
            // Only the entry whose name equals the array's first name gets the VPN status label.
            // The label shows the "on" text at once if TetherService is already running, and
            // onVPNEvent updates it later.
            if (itemNames[i].equals(getResources().getStringArray(R.array.slidingment_item_texts)[0])) {
                vpnStatusText = (TextView) itemView.findViewById(R.id.slidingmenu_vpn_text);
                vpnStatusText.setVisibility(View.VISIBLE);
                if (AppUtils.isServiceRunning(this, TetherService.class.getName())) {
                    vpnStatusText.setText("已开启");
                }
            }
            ImageView itemIcon = (ImageView) itemView.findViewById(R.id.iv_sli_item_ic);
            nameText.setText(itemNames[i]);
            itemIcon.setImageResource(menuIconResources[i]);
            // Id 20160 + i: for i = 0, 1 and 2 this gives 20160, 20161 and 20162, the three menu
            // cases in onClick.
            itemView.setId(freeNetItemId + i);
            itemView.setOnClickListener(this);
            itemLayout.addView(itemView);
        }
    }

    /**
     * On every connectivity broadcast it checks the active network. An available network dismisses
     * any shown snackbar and turns the runtime debug flag on; a missing or unavailable one shows a
     * new snackbar and turns the flag off.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkSnackbar != null) {
                        networkSnackbar.dismiss();
                    }
                    AppRuntime.setDebugEnabled(true);
                } else {
                    showNetworkSnackbar();
                    AppRuntime.setDebugEnabled(false);
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Builds a fresh snackbar on each outage and stores it in networkSnackbar, replacing the
     * reference to any earlier one. Its action button only dismisses it, and the 180 and 1
     * arguments are passed straight through to SnackbarUtils.
     */
    private void showNetworkSnackbar() {
        networkSnackbar = SnackbarUtils.makeTimedSnackbar(
                findViewById(R.id.flayout_index), "网络还没有准备好", 180, 1);
        networkSnackbar.setActionTextColor(getResources().getColor(R.color.text_color_white));
        networkSnackbar.setAction("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkSnackbar.dismiss();
            }
        });
        SnackbarUtils.setTextColor(networkSnackbar,
                getResources().getColor(R.color.text_color_white));
        networkSnackbar.show();
    }

    /**
     * Fetches user info only when AppRuntime already has a user name; the filter makes that check,
     * and delivery through the main-thread scheduler means fetchUserInfo starts on the main
     * thread.
     */
    private void scheduleUserInfoLoad() {
        // 在主线程上根据是否有用户来拉取用户信息
        rx.Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        return AppRuntime.hasUserName();
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        fetchUserInfo();
                    }
                });
    }

    /**
     * Only FindFragment is committed at start; the other three are constructed here but added to
     * the container later, by selectTab. Schedulers.immediate runs the subscriber synchronously on
     * the calling thread, so the list holds all four fragments in tab order before onCreate
     * returns.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new FindFragment());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flayout_index, fragments.get(currentTab))
                .commitAllowingStateLoss();
        // 其余的tab页在当前线程上创建
        rx.Observable.just("")
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        fragments.add(new AppTabFragment());
                        fragments.add(new GameFragment());
                        fragments.add(new RankTabFragment());
                    }
                });
    }

    /**
     * Shows the update row only when hasUpdate is positive and update notifications are enabled in
     * AppSettings; otherwise it hides the row. A count above 3 is shown as a number, so 5 yields
     * the "wait" word, "5" and the apps-can-update phrase, while 1 to 3 clear the count and show a
     * generic phrase. The avatar strip is then rebuilt from scratch with one icon per URL; an
     * empty list leaves it empty.
     */
    public void showUpdateInfo(List<String> urls, int hasUpdate) {
        if (hasUpdate > 0 && AppSettings.getNotifyUpdate()) {
            this.updateItemLayout.setVisibility(View.VISIBLE);
            if (hasUpdate > 3) {
                waitText.setText("等");
                appCountText.setText(hasUpdate + "");
                updateText.setText("个应用可以更新");
            } else {
                waitText.setText("");
                appCountText.setText("");
                updateText.setText("可以更新");
            }
        } else {
            this.updateItemLayout.setVisibility(View.GONE);
        }
        avatarLayout.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            SimpleDraweeView iconView = new SimpleDraweeView(this);
            ImageUtil.loadSmallImage(iconView, urls.get(i));
            // The view is added before its layout params are read, because LinearLayout.addView
            // supplies LinearLayout.LayoutParams. Before that, getLayoutParams returns null and
            // setMargins would fail.
            avatarLayout.addView(iconView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            // Each icon is 12 dp square with a 7 dp gap on its left.
            params.setMargins(DimenUtil.dp2px(7.0f), 0, 0, 0);
            params.height = DimenUtil.dp2px(12.0f);
            params.width = DimenUtil.dp2px(12.0f);
            iconView.setLayoutParams(params);
        }
    }

    /**
     * Refreshes flow data each time the menu opens, but only when there is a user name and the
     * logged-in flag is set; fetchFlowInfo clears that flag while its request runs.
     */
    @Override
    public void onOpen() {
        if (AppRuntime.hasUserName() && AppRuntime.isLoggedIn()) {
            fetchFlowInfo();
        }
    }

    /**
     * A single dispatcher for the bottom tabs and the sliding-menu items and buttons; ids not
     * listed do nothing. The sign area and the check button both lead to openCheckFlow, and the
     * avatar and the login text both lead to openLoginOrCenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case freeNetItemId:
                new FreeNetDialog().show(getFragmentManager(), "freeNet");
                EventLogger.logSidebarFreeTraffic(SWApplication.getAppContext());
                break;
            case giftItemId:
                EventLogger.logSidebarGift(SWApplication.getAppContext());
                startActivity(new Intent(this, GiftActivity.class));
                break;
            case feedbackItemId: //反馈意见
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.sdv_sli_user_icon: // 头像
                openLoginOrCenter();
                break;
            case R.id.bottom_layout1:
                selectTab(0);
                break;
            case R.id.bottom_layout2:
                selectTab(1);
                break;
            case R.id.bottom_layout3:
                selectTab(2);
                break;
            case R.id.bottom_layout4:
                selectTab(3);
                break;
            case R.id.login_register: // 立即登录
                openLoginOrCenter();
                break;
            case R.id.slidingmenumain_sign:     // 签到
                openCheckFlow();
                break;
            case R.id.btn_check:
                openCheckFlow();
                break;
            case R.id.rlayout_update_item:
                ManagerCenterHelper.openUpdateTab(this);
                break;
            case R.id.btn_sli_update: // 更新
                EventLogger.logSidebarUpdateClick(this);
                ManagerCenterHelper.openInstalledTab(this);
                break;
            case R.id.llayout_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    /**
     * With a stored user name it opens the manager center; without one it opens login and logs the
     * sidebar-login event.
     */
    private void openLoginOrCenter() {
        if (AppRuntime.hasUserName()) {
            startActivity(new Intent(this, ManagerCenterActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            EventLogger.logSidebarLogin(this);
        }
    }

    /**
     * Launched for a result so that onActivityResult can refresh the sign-in state when the check
     * screen returns RESULT_OK.
     */
    public void openCheckFlow() {
        startActivityForResult(new Intent(this, CheckFlowActivity.class), checkFlowRequestCode);
        EventLogger.logSidebarSign(SWApplication.getAppContext());
    }

    /**
     * Does nothing when the tab is already current. Otherwise it hides the current fragment and
     * either shows the target, if it was added earlier, or adds it to the container the first
     * time; so each fragment is added once and is only hidden or shown after that. position must
     * be 0 to 3 to index fragments, tabIcons, tabTitles and tabIconResources.
     */
    private void selectTab(int position) {
        if (position != currentTab) {
            if (fragments.get(position).isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments.get(currentTab))
                        .show(fragments.get(position))
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments.get(currentTab))
                        .add(R.id.flayout_index, fragments.get(position))
                        .commitAllowingStateLoss();
            }
            // Column 1 of tabIconResources is the normal icon and column 0 the pressed one. The
            // old tab is switched back before currentTab moves to the new position.
            tabIcons.get(currentTab).setImageResource(tabIconResources[currentTab][1]);
            tabIcons.get(position).setImageResource(tabIconResources[position][0]);
            tabTitles.get(currentTab).setTextColor(getResources().getColor(R.color.text_color_grey6));
            tabTitles.get(position).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            currentTab = position;
        }
    }

    /**
     * The pager must be non-null, and auto-scroll starts as soon as it is registered.
     */
    public void setBannerPager(TouchViewPager bannerPager) {
        this.bannerPager = bannerPager;
        this.bannerPager.startAutoScroll();
    }

    /**
     * Each RefreshEvent on the bus advances the banner by one page; events are ignored until a
     * pager is set.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setViewPagerCurrentItem(RefreshEvent event) {
        if (bannerPager != null) {
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
        }
    }

    /**
     * Maps VPN states to label texts: 0 opening, 1 opened, 2 closing, 3 closed; any other value
     * leaves the label unchanged. Only state 1 sends a VPN log.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVPNEvent(VpnStateEvent event) {
        if (event.state == 1) {
            vpnStatusText.setText("已打开");
            final VpnLog log = new VpnLog();
            log.sendVpn(true, "");
        } else if (event.state == 3) {
            vpnStatusText.setText("已关闭");
        } else if (event.state == 2) {
            vpnStatusText.setText("关闭中");
        } else if (event.state == 0) {
            vpnStatusText.setText("开启中");
        }
    }

    /**
     * With a user name, it starts a flow fetch if the gate is open. It then either sends a user
     * whose token is set but whose nickname is empty to PerfectInfoActivity, or fills the menu
     * from AppRuntime's user info and cached profile. Without a user name it resets the menu to
     * its logged-out look, drops flowInfo and reopens the fetch gate.
     */
    private void refreshSlidingMenu() {
        if (AppRuntime.hasUserName()) {
            if (AppRuntime.isLoggedIn()) {
                fetchFlowInfo();
            }
            UserInfo userInfo = AppRuntime.getUserInfo();
            if (userInfo.getToken() != null && SystemUtils.isEmptyString(userInfo.getNickName())) {
                startActivity(new Intent(this, PerfectInfoActivity.class));
            } else {
                nicknameText.setVisibility(View.VISIBLE);
                usernameText.setVisibility(View.VISIBLE);
                userSexIcon.setVisibility(View.VISIBLE);
                loginRegisterText.setVisibility(View.GONE);
                // 将用户名称 用户头像和用户性别呈现在侧滑列表上
                nicknameText.setText(userInfo.getNickName());
                ImageUtil.loadUserHead(this.userIconView, userInfo.getHeadUrl());
                // A gender equal to the MALE enum number shows the male icon; any other value
                // shows the female icon.
                userSexIcon.setImageResource(userInfo.getGender() == User.Gender.MALE.getNumber()
                        ? R.mipmap.user_male : R.mipmap.user_female);
                usernameText.setText(userInfo.getUserName());
                trafficText.setVisibility(View.VISIBLE);
                signButton.setEnabled(true);
                loginCheckText.setText("当前累计流量：");
                // Uses the profile cached by the last successful fetchFlowInfo, so the numbers
                // shown may lag behind until the fetch started above returns.
                flowInfo = AppRuntime.getUserProfile();
                if (flowInfo != null) {
                    Double flow = flowInfo.getRatio();
                    Boolean isCheck = flowInfo.isEnabled();
                    trafficText.setText(flow + "M");
                    // Only the signed case restyles the button; a profile with isEnabled false
                    // leaves the button's current style in place.
                    if (isCheck) {
                        signButton.setText("已签到");
                        signButton.setBackgroundResource(R.drawable.bg_slidingmenu_sign_finish);
                        signButton.setTextColor(getResources().getColor(R.color.text_color_grey9));
                    }
                } else {
                    trafficText.setText("0.0M");
                    signButton.setText("签到");
                    signButton.setBackgroundResource(R.drawable.bg_slidingmenu_sign);
                    signButton.setTextColor(getResources().getColor(R.color.text_color_white));
                }
            }
        } else {
            nicknameText.setVisibility(View.GONE);
            usernameText.setVisibility(View.GONE);
            userSexIcon.setVisibility(View.GONE);
            userIconView.setImageResource(R.drawable.ic_sli_user_head_defaule_selector);
            loginRegisterText.setVisibility(View.VISIBLE);
            trafficText.setVisibility(View.GONE);
            loginCheckText.setText("登录后签到送流量哦！");
            signButton.setEnabled(true);
            signButton.setText("签到");
            signButton.setBackgroundResource(R.drawable.bg_slidingmenu_sign);
            signButton.setTextColor(getResources().getColor(R.color.text_color_white));
            flowInfo = null;
            itemNames.clear();
            // Reopening the gate lets the first refresh after the next login fetch flow data.
            AppRuntime.setLoggedIn(true);
        }
    }

    /**
     * Requests the user record through AppRuntime. TIMEOUT expires the login and opens
     * LoginActivity, and FAIL toasts the server message. OK writes the token, user name, gender,
     * nickname and head URL both to preferences and to AppRuntime. Other codes are ignored, and
     * errors are only logged.
     */
    @SuppressWarnings(value = "unchecked")
    private void fetchUserInfo() {
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.USER_INFO.getApiCode(),
                User.LogonRes.class, new Action1<User.LogonRes>() {
                    @Override
                    public void call(User.LogonRes res) {
                        switch (res.getCode()) {
                            case TIMEOUT:
                                SystemUtils.onLoginExpired();
                                startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                                break;
                            case FAIL:
                                ToastUtils.showToast(res.getMsg());
                                break;
                            case OK:
                                String token = res.getToken();
                                int gender = res.getUser().getGender().getNumber();
                                String userName = res.getUser().getUsername();
                                String nickName = res.getUser().getNickname();
                                String headUrl = res.getUser().getHeadUrl();
                                PrefsHelper prefsHelper = new PrefsHelper(SWApplication.getAppContext());
                                prefsHelper.putString("userName", userName);
                                prefsHelper.putString("token", token);
                                prefsHelper.putInt("gender", gender);
                                prefsHelper.putString("nickName", nickName);
                                prefsHelper.putString("headUrl", headUrl);
                                // setUserName is handed the token here, not userName.
                                AppRuntime.setUserName(token);
                                AppRuntime.saveUserInfo(nickName, userName, headUrl, gender);
                                // 尚未完善昵称的,可强制登录用户,填写昵称
                                if (token != null && SystemUtils.isEmptyString(nickName)) {
                                    startActivity(new Intent(IndexActivity.this, PerfectInfoActivity.class));
                                }
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                Logger.logError("error = " + error.toString());
            }
        });
    }

    /**
     * Clears the logged-in flag first, which onOpen and refreshSlidingMenu read as a request in
     * flight. FAIL, PHONE_UN_BIND, TIMEOUT and errors set the flag back to true, but the OK branch
     * leaves it false. After a successful fetch, those two callers therefore skip fetching until
     * onCreate or the logged-out branch sets the flag again. onActivityResult calls this method
     * without checking the flag.
     */
    public void fetchFlowInfo() {
        AppRuntime.setLoggedIn(false);
        User.UserMobileFlowNewInfoReq request = User.UserMobileFlowNewInfoReq.newBuilder()
                .setIsCheck(false).build();
        AppRuntime.getInstance().subscribe(getTaskId(),
                ApiCode.CONFIRM_FLOW_INFO.getApiCode(), request, User.UserMobileFlowNewInfoRes.class,
                new Action1<User.UserMobileFlowNewInfoRes>() {
                    @Override
                    public void call(User.UserMobileFlowNewInfoRes res) {
                        switch (res.getCode()) {
                            case FAIL:
                                AppRuntime.setLoggedIn(true);
                                flowInfo = null;
                                ToastUtils.showToast(res.getMsg());
                                break;
                            case PHONE_UN_BIND:
                                AppRuntime.setLoggedIn(true);
                                flowInfo = null;
                                break;
                            case OK:
                                Boolean isCheck = res.getCheckedToday();
                                int usedFlow = res.getFlow();
                                String mobileNumber = res.getMobilePhone();
                                int checkedFlow = res.getCheckFlow();
                                int leaveCheckCount = res.getTotalCheck();
                                // Integer amounts are divided by 10.0 for display: a flow of 1234
                                // becomes 123.4 and is shown as "123.4M". checkedFlow is scaled
                                // the same way.
                                flowInfo = new ConfigBundle(Math.round(usedFlow) / 10.0, leaveCheckCount,
                                        mobileNumber, isCheck, Math.round(checkedFlow) / 10.0);
                                // Caching the result in AppRuntime lets refreshSlidingMenu redraw
                                // these values on the next resume without sending a request.
                                AppRuntime.setUserProfile(flowInfo);
                                // 今日是否签到, 累计流量
                                trafficText.setText(Math.round(usedFlow) / 10.0 + "M");
                                // As in refreshSlidingMenu, only the already-signed state restyles
                                // the button.
                                if (isCheck) {
                                    signButton.setText("已签到");
                                    signButton.setBackgroundResource(R.drawable.bg_slidingmenu_sign_finish);
                                    signButton.setTextColor(getResources().getColor(R.color.text_color_grey9));
                                }
                                break;
                            case TIMEOUT:
                                AppRuntime.setLoggedIn(true);
                                flowInfo = null;
                                SystemUtils.onLoginExpired();
                                startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors reopen the gate without clearing flowInfo or touching the views.
                    @Override
                    public void call(Throwable error) {
                        AppRuntime.setLoggedIn(true);
                    }
                });
    }

    /**
     * Opens the scanner at once if camera permission is already held. Otherwise it asks for the
     * permission, and onRequestPermissionsResult opens the scanner once it is granted.
     */
    public void openScanner() {
        if (requestPermissionIfNeeded(Manifest.permission.CAMERA, cameraRequestCode)) {
            startActivity(new Intent(this, MipcaActivityCapture.class));
        }
    }

    /**
     * Starts location only if coarse location permission is held; a later grant is handled the
     * same way in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (requestPermissionIfNeeded(Manifest.permission.ACCESS_COARSE_LOCATION, locationRequestCode)) {
            LocationUtils.initLocation();
        }
    }

    /**
     * Returns true when the caller may proceed now: either the device runs below Android M, where
     * permissions are granted at install, or the permission is already granted. Otherwise it fires
     * the system request with the given code and returns false, leaving the follow-up to
     * onRequestPermissionsResult.
     */
    private boolean requestPermissionIfNeeded(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Only the first result is checked, since each request asks for a single permission. A denial
     * or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MipcaActivityCapture.class));
        }
        if (requestCode == locationRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.initLocation();
        }
    }

    /**
     * A RESULT_OK from CheckFlowActivity clears itemNames and refetches flow info, so the sign
     * button and the traffic text catch up with the new check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == checkFlowRequestCode && resultCode == RESULT_OK) {
            itemNames.clear();
            fetchFlowInfo();
        }
    }

    /**
     * Undoes the setDeskTop(true) call made in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null) {
            bannerPager.setDeskTop(false);
        }
    }

    /**
     * Unregisters the receiver from onCreate, resets StartupLog.startupSent and calls
     * applyBackIcon on every fragment. Each fragment must be a TitleFragment, or the cast throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        StartupLog.startupSent = false;
        for (int i = 0; i < fragments.size(); i++) {
            ((TitleFragment) fragments.get(i)).applyBackIcon();
        }
    }

    /**
     * Toggles the menu: it closes the menu when it is open, but opens it if called while it is
     * closed.
     */
    public void closeSlidingMenu() {
        slidingMenu.toggle();
    }
}
