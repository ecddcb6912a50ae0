/*
 * Shows a two-tab pager of gift fragments, recommended gifts and the user's own, under a title bar
 * with search, back and download-manager entries. The pager keeps both pages alive and is bound to
 * a MagicIndicator tab strip. The activity registers with EventPoster, so each AppMatch event
 * refreshes the download progress shown in the title bar. The progress animation is stopped on
 * pause and on destroy.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MainPagerAdapter;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.game.GiftFragment;
import com.evredex.swappmarket.ui.game.GiftFragment2;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicator;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicatorHelper;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.LoadingAnimator;
import com.evredex.swappmarket.utils.WindowUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView progressCircle;
    private ImageView titleProgress;
    private ImageView titleIcon;
    private LoadingAnimator progressAnimator = new LoadingAnimator();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_instal);
        initLayoutFactory();
        initViews();
    }


    private void initLayoutFactory() {
        // Registered before any view work, so onDownloadProcessEvent can receive AppMatch events
        // on the main thread.
        EventPoster.register(this);
        WindowUtils.setTransparentStatusBar(this);
        getWindow().setBackgroundDrawable(null);
        viewPager = (ViewPager) findViewById(R.id.vp_type);
        String[] titles = {"礼包推荐", "我的礼包"};
        List fragments = new ArrayList<>();
        GiftFragment mustInstalFragment = new GiftFragment();
        GiftFragment2 fragment2 = new GiftFragment2();
        fragments.add(mustInstalFragment);
        fragments.add(fragment2);
        // The limit equals the page count (2), so neither fragment is torn down when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // The same titles array labels both the adapter pages and the indicator tabs, so their
        // order must match the fragments list.
        setupIndicator(titles, viewPager);
    }

    protected void setupIndicator(String[] tabs, ViewPager viewPager) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        MagicIndicatorHelper.bindIndicator(this, magicIndicator, viewPager, tabs, DimenUtil.dp2px(21.0F));
    }


    @Override
    protected void onDestroy() {
        progressAnimator.stopAnimation(titleProgress);
        super.onDestroy();
    }
    private void initViews() {
        progressCircle = (TextView) findViewById(R.id.circleview);
        titleProgress = (ImageView) findViewById(R.id.title_progress);
        titleIcon = (ImageView) findViewById(R.id.img_title_icon3);
        findViewById(R.id.img_title_icon1).setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        findViewById(R.id.img_title_icon3).setOnClickListener(this);
        findViewById(R.id.down_layout).setOnClickListener(this);
        // Sets the first state of the progress circle and title icons; the same call runs again on
        // each AppMatch event.
        progressAnimator.refreshCartState(progressCircle, titleProgress, titleIcon);
        TextView textView = (TextView) findViewById(R.id.tx_title_layout);
        textView.setOnClickListener(this);
        textView.setText(getString(R.string.present));
    }

    @Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch match) {
        progressAnimator.refreshCartState(progressCircle, titleProgress, titleIcon);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the title progress animation while the screen is hidden.
        progressAnimator.stopAnimation(titleProgress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first title icon opens search; the second icon and the title text both go back.
            case R.id.img_title_icon1:
                SearchController.startSearch(this);
                break;
            case R.id.img_title_icon2:
                onBackPressed();
                break;
            case R.id.tx_title_layout:
                onBackPressed();
                break;
            // The download area and the third title icon both open the manager center.
            case R.id.down_layout:
                ManagerCenterHelper.openManagerCenterTracked(this);
                break;
            case R.id.img_title_icon3:
                ManagerCenterHelper.openManagerCenterTracked(this);
                break;
            default:
                break;
        }
    }
}
