package com.evredex.swappmarket.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.BannerPagerAdapter;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.ui.listener.EmptyPageChangeListener;
import com.evredex.swappmarket.utils.DimenUtil;

/**
 * Full-screen screenshot browser of the detail page. Extras: "imgUrls" (String[]) and
 * "position" (int, the page shown first). A tap on a page closes it (BannerPagerAdapter).
 */
public class DetailBannerBrowseActivity extends BaseActivity {

    private String[] imageUrls;
    private TextView indexText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageUrls = getIntent().getStringArrayExtra("imgUrls");
        if (imageUrls == null || imageUrls.length == 0) {
            finish();
            return;
        }
        int position = getIntent().getIntExtra("position", 0);
        if (position < 0 || position >= imageUrls.length) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(R.id.id_stickynavlayout_viewpager);
        viewPager.setAdapter(new BannerPagerAdapter(this, imageUrls));
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new EmptyPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indexText = new TextView(this);
        indexText.setTextColor(Color.WHITE);
        indexText.setTextSize(15);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indexParams.bottomMargin = DimenUtil.dp2px(24.0F);
        root.addView(indexText, indexParams);

        setContentView(root);
        showIndex(position);
    }

    private void showIndex(int position) {
        indexText.setText((position + 1) + "/" + imageUrls.length);
    }
}
