/*
 * Switches between two RankPagerFragment children, one for apps (type 0) and one for games (type
 * 1), in one frame under a shared title bar. The first child is put in the frame when the view is
 * created. selectTab later hides the current child, shows or adds the chosen one, then updates the
 * colors and backgrounds of the two tab labels. currentTab records which child is visible, and
 * onClick maps tab, search and manager-center clicks to their actions.
 */
package com.evredex.swappmarket.ui.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.TitleFragment;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;

import java.util.ArrayList;
import java.util.List;

public class RankTabFragment extends TitleFragment {

    /**
     * Index of the visible child; selectTab reads it as the old tab before updating it.
     */
    private int currentTab=0;


    private List<TextView> tabViews=new ArrayList<>();
    private List<Fragment> fragments=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_rank, container, false);
            refreshUserAvatar();
            bindTitleViews();
            adjustTitlePadding();
        }
        return rootView;
    }



    private void refreshUserAvatar() {
        tvTitle = (TextView) findViewById(R.id.circleview);
        titleLayout = (RelativeLayout) findViewById(R.id.down_layout);
        ivLeft = (ImageView) findViewById(R.id.title_progress);
        ivRight = (ImageView) findViewById(R.id.img_title_icon3);
        tabViews.add((TextView) findViewById(R.id.txt_title1));
        tabViews.add((TextView) findViewById(R.id.txt_title2));
        fragments.add(new RankPagerFragment().withType(0));

        fragments.add(new RankPagerFragment().withType(1));
        // Binds one label per fragment, so tabViews needs at least as many entries as fragments.
        for (int i=0;i<fragments.size();i++){
            tabViews.get(i).setOnClickListener(this);
        }

        titleLayout.setOnClickListener(this);
        ivRight.setOnClickListener(this);

        bindClick(R.id.img_title_icon1);
        updateTitleButtons();

        // commitAllowingStateLoss lets the commit go through even after the host state is saved,
        // at the cost that this change may not be restored.
        getChildFragmentManager().beginTransaction().replace(R.id.rank_frame, fragments.get(0)).commitAllowingStateLoss();

    }

    private void selectTab(int tabIndex){

        // Reselecting the visible tab does nothing.
        if (tabIndex==currentTab) return;

        // A fragment that is already added is only shown again, so it keeps its loaded state;
        // otherwise it is added to the frame for the first time.
        if (fragments.get(tabIndex).isAdded()){
            getChildFragmentManager().beginTransaction().hide(fragments.get(currentTab)).show(fragments.get(tabIndex)).commitAllowingStateLoss();
        }else {
            getChildFragmentManager().beginTransaction().hide(fragments.get(currentTab)).add(R.id.rank_frame,fragments.get(tabIndex)).commitAllowingStateLoss();
        }

        tabViews.get(currentTab).setTextColor(getResources().getColor(R.color.text_color_white));
        tabViews.get(tabIndex).setTextColor(getResources().getColor(R.color.colorPrimary));

        // Tab 0 gets the white left background and the blue right one; tab 1 gets the reverse.
        if (tabIndex==0){
            tabViews.get(0).setBackgroundResource(R.drawable.bg_radio_rank_left_white);
            tabViews.get(1).setBackgroundResource(R.drawable.bg_radio_rank_right_blue);
        }else {
            tabViews.get(0).setBackgroundResource(R.drawable.bg_radio_rank_left_blue);
            tabViews.get(1).setBackgroundResource(R.drawable.bg_radio_rank_right_white);

        }

        // Updated last because the hide and the color reset above need the previous index.
        currentTab=tabIndex;

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.txt_title1:
                selectTab(0);
                break;
            case R.id.txt_title2:
                selectTab(1);
                break;

            case R.id.img_title_icon1:      // search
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
