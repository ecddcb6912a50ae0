package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MainPagerAdapter;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.ui.game.WelcomePageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: full-screen welcome pages in a pager. Tapping the last page (bg_welcome_p3,
 * see WelcomePageFragment) opens the home screen and closes this one.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Welcome images in page order; the bg_welcome_p3 page must be last.
     */
    private static final int[] PAGE_IMAGES = {R.mipmap.bg_welcome_p3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        List<Fragment> pages = new ArrayList<Fragment>();
        for (int image : PAGE_IMAGES) {
            pages.add(new WelcomePageFragment().withBgResId(image));
        }
        // The pager needs an id: FragmentPagerAdapter adds its pages to the container by id.
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(R.id.id_stickynavlayout_viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), pages));
        setContentView(viewPager);
    }

    public void finishWelcome() {
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, IndexActivity.class));
        finish();
    }
}
