/*
 * Hosts the game section: a title bar, plus a ViewPager of six tabbed child fragments with an
 * indicator. onCreateView runs its setup once per instance, and the order matters.
 * refreshUserAvatar assigns tabTitles, the title views and viewPager, which setupPager and
 * setupIndicator then use. Clicks on the title layout or img_title_icon3 open the manager center,
 * and img_title_icon1 starts search.
 */
package com.evredex.swappmarket.ui.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MainPagerAdapter;
import com.evredex.swappmarket.base.TitleFragment;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏主界面，包含各个标签页
 */
public class GameFragment extends TitleFragment {

    private List<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game, container, false);
            refreshUserAvatar();
            setupPager();
            bindTitleViews();
            adjustTitlePadding();
            setupIndicator(tabTitles, 5.5f);
        }
        return rootView;
    }

    private void refreshUserAvatar() {
        // Titles are matched to pages by index, so this array and the fragments added in
        // setupPager must keep the same length and order.
        tabTitles = new String[]{"精选", "分类", "必玩", "新游", "排行", "同城"};
        titleLayout = (RelativeLayout) findViewById(R.id.down_layout);
        tvTitle = (TextView) findViewById(R.id.circleview);
        ivLeft = (ImageView) findViewById(R.id.title_progress);
        ivRight = (ImageView) findViewById(R.id.img_title_icon3);
        viewPager = (ViewPager) findViewById(R.id.vp_game_frag);
        bindClick(R.id.img_title_icon3);
        bindClick(R.id.img_title_icon1);
        titleLayout.setOnClickListener(this);
        updateTitleButtons();
    }

    private void setupPager() {
        // withType(1) marks these pages as game pages, since CategoryFragment and RankFragment
        // read any non-zero type as GAME.
        fragments.add(new AppSelectedFragment().withType(1));
        fragments.add(new CategoryFragment().withType(1));
        fragments.add(new AppRequireListFragment().withType(1));
        fragments.add(new GameNewFragment());
        fragments.add(new RankFragment().withType(1));
        fragments.add(new SameCityFragment().withType(1));
        // The limit equals the page count (six), which keeps every tab's fragment attached instead
        // of destroying distant ones while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first, so it still sees every click before this switch.
        super.onClick(v);
        switch (v.getId()) {
            // The title layout and the img_title_icon3 button lead to the same tracked
            // manager-center entry.
            case R.id.down_layout:
                ManagerCenterHelper.openManagerCenterTracked(getActivity());
                break;
            case R.id.img_title_icon1:
                SearchController.startSearch(getActivity());
                break;
            case R.id.img_title_icon3:
                ManagerCenterHelper.openManagerCenterTracked(getActivity());
                break;
        }
    }

}
