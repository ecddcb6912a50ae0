/*
 * Shows one category as swipeable tabs, each tab backed by a TypeDetailFragment. start packs the
 * launch arguments into intent extras, and readArguments reads them back under the same keys.
 * readArguments puts an "all" tab in front of the given subcategory titles and builds one fragment
 * per tab. setupPager then binds them to the ViewPager and opens the requested tab, and a
 * MagicIndicator shows the tab titles. Click-report codes and firstFlag are kept in fields and
 * exposed through getters.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MainPagerAdapter;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.game.TypeDetailFragment;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicator;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicatorHelper;
import com.evredex.swappmarket.utils.LoadingAnimator;
import com.evredex.swappmarket.utils.WindowUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class TypeDetailActivity extends BaseActivity {
    protected ImageView titleIcon3;
    protected TextView circleView;
    protected ImageView progressIcon;
    private LoadingAnimator progressHelper = new LoadingAnimator();
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private String[] titleArray;
    /**
     * After readArguments this is the tab index to open, already moved one place to account for
     * the leading "all" tab.
     */
    private int firstPosition;
    private TextView titleView;
    private RelativeLayout downLayout;
    private int clickPosCode;
    private int clickPos1;
    /**
     * Set to 1 only when firstId is -1; otherwise it keeps the field default of 0.
     */
    private int firstFlag;
    private String firstTitle;
    private MagicIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_instal);
        initViews();
        // Without extras no tabs, fragments or adapter are created, and the pager stays empty.
        if (getIntent().getExtras() != null) {
            readArguments();
            MagicIndicatorHelper.bindIndicator(this, indicator, viewPager, titleArray);
            setupPager();
        }
        WindowUtils.setupWindow(this);
        EventPoster.register(this);
        progressHelper.refreshCartState(circleView, progressIcon, titleIcon3);
    }

    private void initViews() {
        getWindow().setBackgroundDrawable(null);
        progressIcon = (ImageView) findViewById(R.id.title_progress);
        downLayout = (RelativeLayout) findViewById(R.id.down_layout);
        circleView = (TextView) findViewById(R.id.circleview);
        titleView = (TextView) findViewById(R.id.tx_title_layout);
        viewPager = (ViewPager) findViewById(R.id.vp_type);
        titleIcon3 = (ImageView) findViewById(R.id.img_title_icon3);
        indicator = (MagicIndicator) findViewById(R.id.magic_indicator1);

        titleIcon3.setOnClickListener(this);
        titleView.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        findViewById(R.id.img_title_icon1).setOnClickListener(this);
    }

    //获取参数
    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a missing firstId reads as 0, not -1.
        int firstId = bundle.getInt("firstId");
        firstPosition = bundle.getInt("position");
        clickPosCode = bundle.getInt("clickPosCode");
        clickPos1 = bundle.getInt("clickPos1");
        String[] rawTitles = bundle.getStringArray("titles");
        firstTitle = bundle.getString("firstTitle");
        int[] typeIds = bundle.getIntArray("typeIds");

        //firstId为-1时标记firstFlag，否则位置后移一位（第0页为“全部”）
        if (firstId == -1)
            firstFlag = 1;
        else
            firstPosition += 1;

        // Example: raw titles ["A", "B"] become ["全部", "A", "B"], one more entry than the raw
        // titles.
        titleArray = new String[rawTitles.length + 1];
        titleArray[0] = "全部";
        for (int i = 0; i < rawTitles.length; i++) {
            titleArray[i + 1] = rawTitles[i];
        }
        titleView.setText(firstTitle);

        fragments = new ArrayList<>();
        for (int i = 0; i < titleArray.length; i++) {
            // Tab 0 uses type id 0 for the "all" tab, and tab i uses typeIds[i - 1], so typeIds
            // must be at least as long as the raw titles.
            int typeId = i == 0 ? 0 : typeIds[i - 1];
            fragments.add(TypeDetailFragment.newInstance(firstId, typeId));
        }
    }

    private void setupPager() {
        // The offscreen limit equals the tab count, so every tab's fragment stays alive once
        // created.
        viewPager.setOffscreenPageLimit(titleArray.length);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(titleArray);
        viewPager.setAdapter(adapter);
        // This must follow setAdapter, because ViewPager ignores setCurrentItem when no adapter is
        // set.
        viewPager.setCurrentItem(firstPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_title_layout:
                onBackPressed();
                break;
            case R.id.img_title_icon1:
                SearchController.startSearch(this);
                break;
            case R.id.img_title_icon2:
                onBackPressed();
                break;
            case R.id.img_title_icon3:
                // Icon 3 starts ManagerCenterActivity directly, while the download area below goes
                // through ManagerCenterHelper.
                startActivity(new Intent(TypeDetailActivity.this, ManagerCenterActivity.class));
                break;
            case R.id.down_layout:
                ManagerCenterHelper.openManagerCenterTracked(this);
                break;
            case R.id.llayout_search:
                SearchController.startSearch(this);
                break;
        }
    }

    /**
     * Each key written here is read by readArguments. Passing firstId -1 sets firstFlag; any other
     * firstId makes position count from the first subcategory, one tab after "all".
     */
    public static void start(Context context, int firstId, int position, int[] typeIds, String[] titles, String firstTitle, int clickPosCode, int clickPos1) {
        Intent intent = new Intent(context, TypeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("firstId", firstId);
        bundle.putInt("position", position);
        bundle.putIntArray("typeIds", typeIds);
        bundle.putStringArray("titles", titles);
        bundle.putString("firstTitle", firstTitle);
        bundle.putInt("clickPosCode", clickPosCode);
        bundle.putInt("clickPos1", clickPos1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch event) {
        // Same refresh as in onCreate, rerun for each AppMatch event on the main thread.
        progressHelper.refreshCartState(this.circleView, this.progressIcon, this.titleIcon3);
    }

    /**
     * Returns the click-report values and firstFlag fixed when the activity was created; they
     * never change afterwards.
     */
    public int getClickPosCode() {
        return clickPosCode;
    }

    public int getClickPos1() {
        return clickPos1;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    @Override
    protected void onDestroy() {
        progressHelper.stopAnimation(this.progressIcon);
        super.onDestroy();
    }

}
