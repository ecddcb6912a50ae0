/*
 * Turns a list of image URLs into a looping banner: one indicator dot per URL, image views for the
 * URLs, and a CycleAdapter on the given pager to show them. An IndicatorPageListener moves the
 * focused dot as pages change, and the pager starts far from position 0 so the user can also swipe
 * backwards. The constructor must run initIndicators before the listener is created and initImages
 * before the adapter, since both read the arrays those steps fill. attachToActivity then gives the
 * pager to the hosting IndexActivity.
 */
package com.evredex.swappmarket.ui.widgets.cycleview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ImageUtil;

import java.util.List;

/**
 * 轮播控件
 */

public class CycleBanner {

    private Context context;

    private ImageView[] indicators;

    private LinearLayout indicatorLayout;

    private TouchViewPager viewPager;

    public SimpleDraweeView[] images;

    private FrameLayout container;

    private List<String> urls;

    public static final int indicatorFocused = R.mipmap.page_indicator_focused;

    public static final int indicatorUnfocused = R.mipmap.page_indicator_unfocused;

    public CycleBanner(LinearLayout indicatorLayout, TouchViewPager viewPager, FrameLayout container, List<String> urls,
                       Context context) {
        this.context = context;
        this.indicatorLayout = indicatorLayout;
        this.viewPager = viewPager;
        this.container = container;
        this.urls = urls;


        initIndicators();
        initImages();

        this.viewPager.setAdapter(new CycleAdapter(images));
        this.viewPager.addOnPageChangeListener(new IndicatorPageListener(urls.size(), indicators));
        // Starting at images.length * 50 keeps the first image and dot in view: with 4 URLs the
        // item is 200, and 200 % 4 = 0; with 3 URLs images holds 6 views, the item is 300, and 300
        // % 6 = 0 for the adapter while 300 % 3 = 0 for the dots.
        this.viewPager.setCurrentItem(images.length * 50);
    }

    /**
     * 初始化指示器
     */
    private void initIndicators() {
        indicators = new ImageView[urls.size()];
        indicatorLayout.removeAllViews();


        for (int i =0 ; i < indicators.length; i++ ) {
            ImageView imageView = new ImageView(context);
            // These 10x10 params are replaced by the 9dp ones passed to addView below.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            indicators[i] = imageView;
            // Dot 0 starts focused to match the starting pager item, whose remainder is 0.
            if (i == 0) {
                indicators[i].setBackgroundResource(indicatorFocused);
            } else {
                indicators[i].setBackgroundResource(indicatorUnfocused);
            }

            int size = DimenUtil.dp2px(9);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(size, size));
            // These margins are raw pixels, unlike the dp-based size.
            lp.leftMargin = 5;
            lp.rightMargin = 5;//设置小圆点左右之间的间隔
            indicatorLayout.addView(imageView, lp);//将小圆点layout添加到数字指示器布局中
        }
    }

    /**
     * 设置指示器边距
     * @param margin 底部边距(dp)
     */
    public void setIndicatorMargin(int margin){
        // The cast needs the indicator layout to sit in a LinearLayout parent; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)indicatorLayout.getLayoutParams();
        lp.bottomMargin = DimenUtil.dp2px(margin);
        indicatorLayout.setLayoutParams(lp);
    }

    /**
     * 初始化滚动图片
     */
    private void initImages() {
        // With 2 or 3 URLs the views are doubled: for 3 URLs, j runs 0 to 5 and j = 4 loads
        // urls.get(1), so page p still shows URL p % 3, the same index the dot listener focuses.
        if (urls.size() == 2 || urls.size() == 3) {//特殊情况, url仅为两张或三张
            int j;
            images = new SimpleDraweeView[urls.size() * 2];
            for (j = 0; j < images.length; j++) {
                SimpleDraweeView imageView = new SimpleDraweeView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                images[j] = imageView;
                if(j > (urls.size() - 1)) {
                    ImageUtil.loadImageWithDefault(images[j],urls.get(j - urls.size()), R.mipmap.ic_default_horizontal_vp);
                }
                else {
                    ImageUtil.loadImageWithDefault(images[j],urls.get(j),R.mipmap.ic_default_horizontal_vp);
                }

            }
        } else {
            images = new SimpleDraweeView[urls.size()];
            for (int i = 0; i < images.length; i++) {
                SimpleDraweeView imageView = new SimpleDraweeView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                images[i] = imageView;
                ImageUtil.loadImageWithDefault(images[i],urls.get(i),R.mipmap.ic_default_horizontal_vp);

            }
        }

    }

    public void attachToActivity() {
        // The context must be an IndexActivity, or this cast throws ClassCastException.
        IndexActivity fgContext= (IndexActivity) context;
        EventPoster.postRefresh();
        fgContext.setBannerPager(viewPager);
    }
}
