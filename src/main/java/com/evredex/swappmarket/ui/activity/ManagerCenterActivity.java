/*
 * Management screen with a user header above a sticky five-page ViewPager. Pages 0 to 2 are
 * AppTabFragment instances of types 0 to 2 sharing the ManagerCenterHelper presenter, followed by
 * FavouriteFragment and HistoryFragment. onListLoaded and onAdapterCreated let the presenter bind
 * the update and history bars, and page changes decide which bar is visible. Setup runs from
 * onCreate through initLayoutFactory, which builds the pager before replaying the launch intent so
 * START_MANAGER_KEY can pick a page, and onResume refreshes the header.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.ManagerCenterAdapter;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.FragmentTabAdapter;
import com.evredex.swappmarket.base.SWSlidingActivity;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.manager.AppTabFragment;
import com.evredex.swappmarket.ui.manager.FavouriteFragment;
import com.evredex.swappmarket.ui.manager.HistoryFragment;
import com.evredex.swappmarket.ui.listener.EmptyPageChangeListener;
import com.evredex.swappmarket.ui.widgets.StickyNavLayout;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;
import com.evredex.yukusoft.assist.proto.msg.client.User;

import java.util.List;

public class ManagerCenterActivity extends SWSlidingActivity implements
        HistoryFragment.HistoryHost, AppTabFragment.DataListener {

    /**
     * Handed to every AppTabFragment through setModel; it also styles the title bar and tab
     * colors.
     */
    protected ManagerCenterHelper presenter = new ManagerCenterHelper(this);
    private FragmentTabAdapter pagerAdapter;
    private View historyTab;
    /**
     * Last page reported by onPageSelected, starting at 0; it decides whether late-arriving update
     * or history data may keep its bar visible.
     */
    private int currentPage;
    /**
     * Forwards sticky-header hide/show changes to presenter.applyStyle.
     */
    StickyNavLayout.TopHiddenListener stickyListener = new StickyNavLayout.TopHiddenListener() {
        @Override
        public void onTopHiddenChanged(boolean isTopHidden, int... args) {
            presenter.applyStyle(isTopHidden, args);
        }
    };
    private View updateTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_center);
        initLayoutFactory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserHeader();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the extras through getIntent(), so the new intent is stored first.
        setIntent(intent);
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's fragments; the null check covers destruction before setupPager
        // ran.
        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
        }
    }

    @Override
    protected void initLayoutFactory() {
        // Cancels two notifications by fixed id whenever the screen is built.
        AppUtils.cancelNotification(805306368);
        AppUtils.cancelNotification(536870912);
        setTitleText("管理中心");
        // The presenter gets the content root before super.initLayoutFactory and before bindViews
        // hands it the update view.
        presenter.bindViews(findViewById(android.R.id.content));
        super.initLayoutFactory();
        bindViews();
        // Runs before the intent replay so the pages exist when initViewPager selects one.
        setupPager();
        onNewIntent(getIntent());
    }

    private void initViewPager() {
        // Default -1 matches no case. 189 first starts DownloadUtils.downloadAll on the update
        // store's recent entries and then, like 188, selects page 1. Any other value leaves the
        // page unchanged.
        switch (getIntent().getIntExtra("START_MANAGER_KEY", -1)) {
            case 189:
                DownloadUtils.downloadAll(AppRuntime.getUpdateStore().loadRecent(), this);
                // falls through to open the update page
            case 188:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void setupPager() {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), this);
        // This order fixes the page indexes used everywhere else: 0 to 2 are AppTabFragment types
        // 0, 1 and 2, then 3 is FavouriteFragment and 4 is HistoryFragment.
        for (int i = 0; i < 3; i++) {
            pagerAdapter.addFragment(new AppTabFragment().setModel(presenter).withType(i));
        }
        pagerAdapter.addFragment(new FavouriteFragment());
        pagerAdapter.addFragment(new HistoryFragment());
        viewPager.setAdapter(pagerAdapter);
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        viewPager.addOnPageChangeListener(new EmptyPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (presenter != null) {
                    presenter.applyTabColors(position, titleViews);
                }
                updateTabColors(position);
                // Only pages 0 and 1 reach notifyAdapterChanged; page 2 and later return after the
                // color updates.
                if (position >= 2) {
                    return;
                }
                Fragment pagerFragment = pagerAdapter.getFragment(position);
                if (pagerFragment != null && pagerFragment instanceof AppTabFragment) {
                    ((AppTabFragment) pagerFragment).notifyAdapterChanged();
                }
            }
        });
        bindClickListener(R.id.manager_center_edit);
        bindClickListener(R.id.manager_user);
        StickyNavLayout stickyNavLayout = (StickyNavLayout) findViewById(R.id.sticky_layout);
        if (stickyNavLayout != null) {
            stickyNavLayout.setOnTopHiddenChangeListener(stickyListener);
            // Applies the not-hidden style once, with no args, before any scroll happens.
            stickyListener.onTopHiddenChanged(false);
        }
        bindClickListener(R.id.img_title0);
        bindClickListener(R.id.img_title1);
        bindClickListener(R.id.img_title2);
        bindClickListener(R.id.img_title3);
        bindClickListener(R.id.img_title4);
        updateTab = findViewById(R.id.manager_center_udpate);
        historyTab = findViewById(R.id.manager_center_history);
        presenter.setUpdateView(updateTab);
        findViewById(R.id.img_title3).setVisibility(View.VISIBLE);
        findViewById(R.id.img_title4).setVisibility(View.VISIBLE);
        findViewById(R.id.txt_title3).setVisibility(View.VISIBLE);
        findViewById(R.id.txt_title4).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the update bar only on page 1 and the history bar only on page 4, each only if the
     * List in its view tag is non-empty; every other page hides both. Example: page 4 with an
     * empty history tag leaves both hidden. Exceptions, such as a tag that is not a List, are
     * caught and printed.
     */
    public void updateTabColors(int position) {
        View tabView = updateTab;
        try {
            if (tabView != null) {
                switch (position) {
                    case 1:
                        if (CollectionUtil.isNotEmpty((List) updateTab.getTag())) {
                            updateTab.setVisibility(View.VISIBLE);
                        } else {
                            updateTab.setVisibility(View.GONE);
                        }
                        historyTab.setVisibility(View.GONE);
                        break;
                    case 4:
                        if (CollectionUtil.isNotEmpty((List) historyTab.getTag())) {
                            historyTab.setVisibility(View.VISIBLE);
                        } else {
                            historyTab.setVisibility(View.GONE);
                        }
                        updateTab.setVisibility(View.GONE);
                        break;
                    default:
                        historyTab.setVisibility(View.GONE);
                        updateTab.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshUserHeader() {
        // A new UserInfo is read on each call; it fills the header only while
        // AppRuntime.hasUserName() is true.
        UserInfo userInfo = new UserInfo();
        SimpleDraweeView userImage = (SimpleDraweeView) findViewById(R.id.user_photo);
        TextView userName = (TextView) findViewById(R.id.user_name);
        TextView userEmail = (TextView) findViewById(R.id.user_email);
        ImageView sex = (ImageView) findViewById(R.id.user_sex);
        if (AppRuntime.hasUserName()) {
            userEmail.setTextSize(DimenUtil.px2sp(ResourceUtils.getDimension(R.dimen.txt_size_18)));
            ImageUtil.loadUserHead(userImage, userInfo.getHeadUrl());
            userName.setText(userInfo.getNickName());
            userEmail.setText(userInfo.getUserName());
            userEmail.setTextColor(ResourceUtils.getColor(R.color.text_color_grey6));
            // Any gender other than MALE shows the female icon.
            if (userInfo.getGender() == (User.Gender.MALE.getNumber())) {
                sex.setImageResource(R.mipmap.user_male);
            } else {
                sex.setImageResource(R.mipmap.user_female);
            }
        } else {
            userImage.setImageResource(R.drawable.center_user_photo_selector);
            userName.setText("未登录");
            userEmail.setTextSize(DimenUtil.px2sp(ResourceUtils.getDimension(R.dimen.txt_size_12)));
            userEmail.setText("点击头像进行登录");
            userEmail.setTextColor(ResourceUtils.getColor(R.color.text_color_blue));
            // Resource 0 clears the gender icon.
            sex.setImageResource(0);
        }
        // After 88 ms, re-aligns the tab indicator to the current page with offset 0.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideIndicator(viewPager.getCurrentItem(), 0f);
            }
        }, 88);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; img_title0 to img_title4 then map onto pages 0
        // to 4.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.manager_user:
                // Logged-in users go to account management, others to LoginActivity with an
                // analytics event.
                if (AppRuntime.hasUserName()) {
                    startActivity(new Intent(this, AccountManageActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    EventLogger.logManagerCenterLogin(this);
                }
                break;
            case R.id.manager_center_edit:
                startActivity(new Intent(this, AccountManageActivity.class));
                break;
            case R.id.img_title0:
                viewPager.setCurrentItem(0);
                break;
            case R.id.img_title1:
                viewPager.setCurrentItem(1);
                break;
            case R.id.img_title2:
                viewPager.setCurrentItem(2);
                break;
            case R.id.img_title3:
                viewPager.setCurrentItem(3);
                break;
            case R.id.img_title4:
                viewPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public void onListLoaded(List<UpgradeAppEntity> data) {
        // The update view is looked up again before presenter.bindUpdateAll, and the bar is hidden
        // unless page 1 is showing.
        updateTab = findViewById(R.id.manager_center_udpate);
        presenter.bindUpdateAll(updateTab, data);
        if (currentPage != 1) {
            updateTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // When this is the only activity on activityStack, IndexActivity is started so that
        // closing this screen does not leave the app without a screen.
        if (activityStack.size() == 1) {
            startActivity(new Intent(this, IndexActivity.class));
        }
        super.finish();
    }

    @Override
    public void onAdapterCreated(ManagerCenterAdapter adapter) {
        // Binds the history bar to the received adapter; the bar stays hidden unless page 4 is
        // current.
        presenter.bindHistoryList(historyTab, adapter);
        if (currentPage != 4) {
            historyTab.setVisibility(View.GONE);
        }
    }
}
