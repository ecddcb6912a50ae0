/*
 * Shows a two-tab page of must-install apps and games, each tab a FoundRequireFragment of type 0
 * or 1, under a title bar with search, back and manager-center buttons. The title bar's progress
 * badge is drawn by LoadingAnimator at start and redrawn on every AppMatch event, which arrives
 * because initLayoutFactory registers this activity on the event bus. onCreate must run
 * initLayoutFactory before initTabs, since initTabs uses the pager found there.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MainPagerAdapter;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.game.FoundRequireFragment;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicator;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicatorHelper;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.LoadingAnimator;
import com.evredex.swappmarket.utils.WindowUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MustInstalActivity extends BaseActivity {
    private TextView circleView;
    private ImageView progressIcon;
    private ImageView titleIcon3;
    /**
     * Shared by onCreate, the event handler and onDestroy, which stops its animation on
     * progressIcon.
     */
    private LoadingAnimator progressHelper = new LoadingAnimator();
    private ViewPager typePager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_instal);
        initLayoutFactory();
        initTitleViews();
        initTabs();

    }

    private void initLayoutFactory() {
        WindowUtils.setTranslucentStatus(this);
        EventPoster.register(this);
        Window window = getWindow();
        // Clears the window's background drawable, so only the layout's own backgrounds are drawn.
        window.setBackgroundDrawable(null);
        typePager = (ViewPager) findViewById(R.id.vp_type);


    }

    private void initTitleViews() {
        findViewById(R.id.img_title_icon1).setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        titleIcon3 = (ImageView) findViewById(R.id.img_title_icon3);
        titleIcon3.setOnClickListener(this);
        findViewById(R.id.down_layout).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tx_title_layout);
        titleView.setOnClickListener(this);
        titleView.setText("必装");
        circleView = (TextView) findViewById(R.id.circleview);
        progressIcon = (ImageView) findViewById(R.id.title_progress);
        // Sets the badge's first state from the counter text, progress icon and manager icon.
        progressHelper.refreshCartState(circleView, progressIcon, titleIcon3);
    }

    private void initTabs() {
        String[] titles = new String[]{"应用", "游戏"};

        List<Fragment> fs = new ArrayList<>();
        fs.add(new FoundRequireFragment().withType(0));
        fs.add(new FoundRequireFragment().withType(1));
        // The offscreen limit equals the page count, 2, so both fragments stay alive while
        // switching tabs.
        typePager.setOffscreenPageLimit(fs.size());
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fs);
        adapter.setTitles(titles);
        typePager.setAdapter(adapter);

        initMagicIndicator(titles, typePager);
    }

    protected void initMagicIndicator(String[] titles, ViewPager viewPager) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        // Binds the tab indicator to the pager with the same titles, passing 21 dp converted to
        // pixels.
        MagicIndicatorHelper.bind(this, magicIndicator, viewPager, titles, DimenUtil.dp2px(21));

    }

    /**
     * Priority 99 means this handler receives each AppMatch event before lower-priority
     * main-thread subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch event) {
        progressHelper.refreshCartState(circleView, progressIcon, titleIcon3);

    }

    @Override
    protected void onDestroy() {
        progressHelper.stopAnimation(progressIcon);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The search icon opens search, icon 2 and the title text go back, and the manager icon
        // and the download layout both open the manager center.
        switch (v.getId()) {
            case R.id.img_title_icon1:
                SearchController.startSearch(MustInstalActivity.this);

                break;
            case R.id.img_title_icon2:
                onBackPressed();
                break;
            case R.id.img_title_icon3:
                ManagerCenterHelper.openManagerCenterTracked(MustInstalActivity.this);
                break;
            case R.id.down_layout:
                ManagerCenterHelper.openManagerCenterTracked(MustInstalActivity.this);
                break;

            case R.id.tx_title_layout:
                onBackPressed();
                break;
        }
    }
}
