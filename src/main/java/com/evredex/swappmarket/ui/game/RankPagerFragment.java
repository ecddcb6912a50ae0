/*
 * Holds the five ranking lists for one kind in a ViewPager with a tab indicator: apps when
 * getType() is 0, games otherwise. The kind picks both the layout and the pager view id. Each
 * RankListFragment child gets that kind, its index, and the rank type at the same index as its
 * title.
 */
package com.evredex.swappmarket.ui.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MainPagerAdapter;
import com.evredex.swappmarket.base.TitleFragment;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;

public class RankPagerFragment extends TitleFragment {
    private final String[] titles = {"下载榜", "飙升榜", "热搜榜", "新锐榜", "月榜"};
    private int kind;
    private AppInfo.RankType rankTypes[];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            kind = getType();
            rootView = inflater.inflate(
                    kind == 0 ? R.layout.fragment_second_trank :
                            R.layout.fragment_second_trank_game, container, false);
            refreshUserAvatar();
            setupIndicator(titles);
        }
        return rootView;
    }

    private void refreshUserAvatar() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        rankTypes = new AppInfo.RankType[]{
                AppInfo.RankType.DOWN,
                AppInfo.RankType.SPEED,
                AppInfo.RankType.SEARCH,
                AppInfo.RankType.NEW,
                AppInfo.RankType.MONTH

        };
        // The loop runs over titles.length, so rankTypes needs at least as many entries as titles,
        // and the two pair by index.
        for (int i = 0; i < titles.length; i++) {
            RankListFragment fragment = new RankListFragment();
            fragment.withType(kind);
            fragment.setRankType(rankTypes[i]);
            fragment.setRankIndex(i);
            fragments.add(fragment);
        }
        viewPager = (ViewPager) (kind == 0 ? findViewById(R.id.flayout_rank) : findViewById(R.id.flayout_rank_game));
        // A limit equal to the page count keeps every ranking list alive once created.
        viewPager.setOffscreenPageLimit(fragments.size());
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }
}
