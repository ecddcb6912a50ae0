/*
 * Hosts the five app tabs in a ViewPager under a shared title bar. onCreateView inflates the
 * layout once, binds the title views and their clicks, fills the pager with the five child
 * fragments, then sets up the indicator with the tab titles. Each title in titles sits at the same
 * index as its fragment in fragments. The search icon starts a search, and both the title layout
 * and the right icon open the manager center.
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

public class AppTabFragment extends TitleFragment {
    private String[] titles;

    private List<Fragment> fragments=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_app, container, false);
            refreshUserAvatar();
            initPager();
            bindTitleViews();
            adjustTitlePadding();
            setupIndicator(titles);
        }
        return rootView;
    }
    private void refreshUserAvatar() {
        // Titles are assigned here, so this method must run before setupIndicator(titles) in
        // onCreateView.
        titles= new String[]{"精选", "分类", "必备", "排行","同城"};
        titleLayout = (RelativeLayout) findViewById(R.id.down_layout);
        tvTitle = (TextView) findViewById(R.id.circleview);
        ivLeft = (ImageView) findViewById(R.id.title_progress);
        ivRight= (ImageView) findViewById(R.id.img_title_icon3);
        bindClick(R.id.img_title_icon3);
        bindClick(R.id.img_title_icon1);
        titleLayout.setOnClickListener (this);
        updateTitleButtons();
    }


    private void initPager(){

        // Every page is created with type 0, which these fragments read as the app variant rather
        // than the game one; the order must match titles.
        fragments.add(new AppSelectedFragment().withType(0));
        fragments.add(new CategoryFragment().withType(0));
        fragments.add(new AppRequireListFragment().withType(0));
        fragments.add(new RankFragment().withType(0));
        fragments.add(new SameCityFragment().withType(0));
        viewPager = (ViewPager) findViewById(R.id.vp_app_frag);
        // A limit equal to the page count keeps all five pages alive once created, so the pager
        // does not destroy distant ones.
        viewPager.setOffscreenPageLimit(fragments.size());
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);


    }


    @Override
    public void onClick(View view) {
        // The superclass handles its own clicks first; the switch only adds the actions for this
        // title bar.
        super.onClick(view);
        switch (view.getId()){
            case R.id.img_title_icon1:
                SearchController.startSearch(getActivity());
                break;

            case R.id.down_layout:
                ManagerCenterHelper.openManagerCenterTracked(getActivity());
                break;

            case R.id.img_title_icon3:
                ManagerCenterHelper.openManagerCenterTracked(getActivity());
                break;
        }
    }
}
