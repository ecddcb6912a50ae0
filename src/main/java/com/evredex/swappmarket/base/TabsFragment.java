/*
 * Fragment base for a three-tab header above a ViewPager with a sliding indicator. A subclass
 * calls initViews after inflating rootView; it collects the three title TextViews and the
 * indicator, maps tab clicks to pager pages, and adds a page listener that moves the indicator and
 * recolours the tabs. The colour fields hold resource ids that are resolved at each change.
 */
package com.evredex.swappmarket.base;

import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab模式基类，包含了标题Tab、ViewPager和滑动指示条
 */

public class TabsFragment extends BaseFragment implements View.OnClickListener {

    protected ViewPager viewPager;
    protected LinearLayout indicatorLayout;
    protected List<TextView> tabViews = new ArrayList<>();
    /**
     * Index of the highlighted tab; selectTab returns it to the normal colour before highlighting
     * the new one.
     */
    private int selectedTab = 0;
    /**
     * Defaults that initViews replaces through setTabColors.
     */
    private int normalColor = R.color.tablayout_normal;
    private int selectedColor = R.color.text_color_white;
    /**
     * Last reported scroll position and offset, used as the start point of the next indicator
     * animation.
     */
    private int scrollPosition;
    private float scrollOffset;

    protected void initViews() {
        // Colours are set before the first tab is tinted; tab 0 is then tinted directly with the
        // same selected colour, because onPageSelected does not fire for the initial page.
        setTabColors(R.color.search_text_grey, R.color.searching_light);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.llayout_title_slider);
        tabViews.add((TextView) rootView.findViewById(R.id.txt_title1));
        tabViews.add((TextView) rootView.findViewById(R.id.txt_title2));
        tabViews.add((TextView) rootView.findViewById(R.id.txt_title3));
        tabViews.get(0).setTextColor(getResources().getColor(R.color.searching_light));
        setupViewPager();
        setupPageListener();
    }

    private void setupViewPager() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setOnClickListener(this);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.id_stickynavlayout_viewpager);
        // The offscreen limit equals the tab count of 3, so pages are kept alive once created.
        viewPager.setOffscreenPageLimit(tabViews.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fixed mapping of the three title ids to pages 0, 1 and 2.
            case R.id.txt_title1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_title2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.txt_title3:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    protected void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The target offset is the indicator width times (position + offset); with a width
                // of 120px, position 1 and offset 0.5 it animates to 180. Every scroll callback
                // starts a new animator from the previous value.
                ObjectAnimator.ofFloat(indicatorLayout, "translationX", indicatorLayout.getWidth() * (scrollPosition + scrollOffset),
                        indicatorLayout.getWidth() * (position + positionOffset)).start();
                scrollPosition = position;
                scrollOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void selectTab(int position) {
        // Looks up tabViews by the pager position, so the pager must not have more pages than the
        // three tabs.
        tabViews.get(selectedTab).setTextColor(getResources().getColor(normalColor));
        tabViews.get(position).setTextColor(getResources().getColor(selectedColor));
        selectedTab = position;
    }

    /**
     * 设置Tab的两种颜色
     *
     * @param normal   正常颜色（未被选择）
     * @param selected 已被选择
     */
    protected void setTabColors(int normal, int selected) {
        // Both arguments are colour resource ids, not ARGB values.
        this.normalColor = normal;
        this.selectedColor = selected;
    }

}
