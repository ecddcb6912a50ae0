/*
 * Fragment base for screens with a title bar inside IndexActivity. It stays registered with
 * EventPoster from create to destroy, and on each AppMatch event refreshes the title buttons
 * through LoadingAnimator; on resume it reloads the avatar from the current user or a default
 * image. Subclasses call bindTitleViews after rootView exists to wire the avatar and scan icons to
 * the activity, call setupIndicator to bind a MagicIndicator to viewPager, and call
 * adjustTitlePadding to extend the title bar by the status bar height.
 */
package com.evredex.swappmarket.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicator;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicatorHelper;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.LoadingAnimator;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 带标题栏的Fragment基类
 */

public class TitleFragment extends BaseFragment implements View.OnClickListener {

    public static final int TITLE_MODE_NONE = 0;
    public static final int TITLE_MODE_TEXT = 1;

    protected RelativeLayout titleLayout;
    protected ImageView ivLeft;
    protected TextView tvTitle;
    protected ImageView ivRight;
    protected ViewPager viewPager;
    private SimpleDraweeView userAvatar;
    private IndexActivity indexActivity;

    /**
     * Drives the title widgets' state; updateTitleButtons and applyBackIcon both go through it.
     */
    private LoadingAnimator statusHelper = new LoadingAnimator();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the fragment's
        // lifetime.
        EventPoster.register(this);
        // context is set in BaseFragment.onAttach, which runs before onCreate; a host that is not
        // an IndexActivity throws ClassCastException here.
        indexActivity = (IndexActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserAvatar();
    }

    private void refreshUserAvatar() {
        // userAvatar stays null until bindTitleViews runs, and until then resuming does nothing.
        if (userAvatar != null) {
            // hasUserName picks between the user's remote head image and the default drawable.
            if (AppRuntime.getInstance().hasUserName()) {
                ImageUtil.loadUserHead(userAvatar, AppRuntime.getUserInfo().getHeadUrl());
            } else {
                userAvatar.setImageResource(R.drawable.ic_index_user_head_defaule_selector);
            }
        }
    }

    /**
     * Delivered on the main thread with priority 99, so it runs before lower-priority subscribers
     * of the same event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch event) {
        updateTitleButtons();
    }

    protected void updateTitleButtons() {
        // tvTitle, ivLeft and ivRight are not assigned in this class, so subclasses must set them
        // first.
        statusHelper.refreshCartState(tvTitle, ivLeft, ivRight);
    }

    protected void setupIndicator(String[] strings, float height) {
        // Magic Indicator部分
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        // viewPager must already be assigned by the subclass; the strings become the indicator's
        // tab titles.
        MagicIndicatorHelper.bindIndicator(indexActivity, magicIndicator, viewPager, strings, height);
    }

    protected void setupIndicator(String[] strings) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        // Same as the other overload with a fixed height argument of 5.
        MagicIndicatorHelper.bindIndicator(indexActivity, magicIndicator, viewPager, strings, 5);
    }

    // 绑定标题栏的图标点击
    protected void bindTitleViews() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img_title_icon2);
        LinearLayout titleIcon = (LinearLayout) rootView.findViewById(R.id.layout_title_icon);
        userAvatar = (SimpleDraweeView) rootView.findViewById(R.id.sdv_title_icon);

        // Each icon is optional: the null checks let a layout leave out either one.
        if (titleIcon != null) {
            titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indexActivity.closeSlidingMenu();
                }
            });
        }
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indexActivity.openScanner();
                }
            });
        }
    }

    protected void adjustTitlePadding() {
        View titleLayout = findViewById(R.id.title_layout);
        // Applies only from API 19 (KITKAT) up; with a fixed height of 48px and a 24px status bar
        // the result is 72px, and a second call would add the status bar height again.
        if (titleLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
            int height = params.height;
            params.height = height + DeviceInfo.getStatusBarHeight((Activity) context);
            titleLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void bindClick(@IdRes int id) {
        View view = rootView.findViewById(id);
        // Missing ids are ignored, so one fragment can share this code across layouts.
        if (view != null) view.setOnClickListener(this);
    }

    public void applyBackIcon() {
        // Stops the LoadingAnimator animation on the left title icon.
        statusHelper.stopAnimation(ivLeft);
    }
}
