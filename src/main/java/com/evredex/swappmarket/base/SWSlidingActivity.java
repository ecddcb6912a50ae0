/*
 * Builds a tab strip whose title TextViews (txt_title0, txt_title1, and so on) drive a ViewPager
 * of SearchAppFragment pages, with a slider view that follows the scroll. initLayoutFactory
 * collects one title per child of the indicator layout, then sets up the pager and its listener.
 * Clicking a title selects its page. Scrolling moves the slider by translationX, and selecting a
 * page recolors the old and new titles.
 */
package com.evredex.swappmarket.base;

import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.listener.EmptyPageChangeListener;
import com.evredex.swappmarket.ui.search.SearchAppFragment;
import com.evredex.swappmarket.utils.ResourceUtils;

import java.util.ArrayList;

public class SWSlidingActivity extends TitleBackActivity {

    protected ViewPager viewPager;
    /**
     * Index i holds txt_title i. The list size equals the indicator's child count, while onClick
     * handles only indexes 0 to 4.
     */
    protected ArrayList<TextView> titleViews = new ArrayList<TextView>();
    protected LinearLayout sliderLayout;
    /**
     * The last translationX target, used as the start of the next slider animation.
     */
    private float sliderOffset;
    private int selectedIndex = 0;
    private int normalColor = R.color.tablayout_normal;
    private int selectedColor = R.color.text_color_white;

    protected void initLayoutFactory() {
        // Overrides the field defaults. Because updateTabColors reads the fields at each
        // selection, a subclass can change the colors again after this method runs.
        setTabColors(R.color.search_text_grey ,R.color.searching_light);
        sliderLayout = (LinearLayout) findViewById(R.id.llayout_title_slider);
        LinearLayout indicator = (LinearLayout) findViewById(R.id.id_stickynavlayout_indicator);
        int size = indicator.getChildCount();
        for (int i = 0; i < size; i++) {
            // Each title is found by the resource name "txt_title" plus its index, so the layout
            // needs one such id per indicator child.
            TextView title = (TextView) findViewById(ResourceUtils.getResourceId("txt_title" + i));
            titleViews.add(title);
        }
        initViewPager();
        addPageListener();
    }

    private void initViewPager() {
        //TextView的点击事件
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setOnClickListener(this);
        }
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // A limit equal to the tab count keeps every page's fragment alive while others are shown.
        viewPager.setOffscreenPageLimit(titleViews.size());
        LinearLayout indicator = (LinearLayout) findViewById(R.id.id_stickynavlayout_indicator);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), this, SearchAppFragment.class, indicator.getChildCount());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Calls super first so the back button and title clicks handled by TitleBackActivity still
        // work.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_title0:
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_title1:
                viewPager.setCurrentItem(1);
                break;
            case R.id.txt_title2:
                viewPager.setCurrentItem(2);
                break;
            case R.id.txt_title3:
                viewPager.setCurrentItem(3);
                break;
            case R.id.txt_title4:
                viewPager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    protected void addPageListener() {
        viewPager.addOnPageChangeListener(new EmptyPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                slideIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });
    }

    protected void slideIndicator(int position, float positionOffset) {
        // The slider moves one of its own widths per page, so it should be as wide as one tab.
        // Example: width 200 px, position 1, offset 0.5 gives 300 px.
        float targetOffset = (position + positionOffset) * sliderLayout.getWidth();
        // Every scroll event starts a new animator running from the previous target to the new
        // one.
        ObjectAnimator.ofFloat(sliderLayout, "translationX", new float[]{sliderOffset, targetOffset}).start();
        sliderOffset = targetOffset;
    }

    private void updateTabColors(int position) {
        // selectedIndex starts at 0, and colors change only on selection, so the initial tab
        // colors come from the layout.
        titleViews.get(selectedIndex).setTextColor(ResourceUtils.getColor(normalColor));
        titleViews.get(position).setTextColor(ResourceUtils.getColor(selectedColor));
        selectedIndex = position;
    }

    protected void setTabColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

}
