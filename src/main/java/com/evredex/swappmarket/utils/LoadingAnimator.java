/*
 * Refreshes the cart indicators from the shared cache store. A loading icon spins while the active
 * download list is non-empty. Either an empty-cart icon or a badge with the count of unfinished
 * items is shown. Each instance builds one RotateAnimation and reuses it across refreshes, and
 * stopAnimation cancels it.
 */
package com.evredex.swappmarket.utils;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.application.AppRuntime;

/**
 * 购物车动画
 */
public class LoadingAnimator {

    private RotateAnimation rotateAnimation;

    public LoadingAnimator() {
        setupAnimation();
    }

    private void setupAnimation() {
        // 360,000,000 degrees over 600,000,000 ms is one full turn every 600 ms. The animation
        // lasts about 6.9 days, so it effectively never ends. Both products still fit in an int.
        rotateAnimation = new RotateAnimation(0, 360 * 1000 * 1000,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(600 * 1000 * 1000);//设置动画持续时间

    }

    public void refreshCartState(TextView cartUpdate, ImageView cartLoading, ImageView cartEmpty) {

        // If any view is missing, nothing is changed.
        if (cartLoading == null || cartEmpty == null || cartUpdate == null) {
            return;
        }
        // 是否有加载中图标
        if (AppRuntime.getCacheStore().getActiveDownloadList().size() == 0) {
            rotateAnimation.cancel();
            cartLoading.clearAnimation();
            cartLoading.setVisibility(View.INVISIBLE);
        } else {
            // 开始转动
            if (cartLoading.getAnimation() == null) {
                rotateAnimation.startNow();
                cartLoading.setAnimation(rotateAnimation);
            }
            cartLoading.setVisibility(View.VISIBLE);
        }
        // 是否有购物车为空图标
        if (AppRuntime.getCacheStore().getUnfinishedList().size() == 0) {
            //购物车数量更新
            cartEmpty.setVisibility(View.VISIBLE);
            cartUpdate.setVisibility(View.GONE);
        } else {
            cartEmpty.setVisibility(View.GONE);
            //购物车数量更新
            cartUpdate.setVisibility(View.VISIBLE);
            // The count is converted to text, so 3 unfinished items shows "3".
            cartUpdate.setText(AppRuntime.getCacheStore().getUnfinishedList().size() + "");
        }
    }

    public void stopAnimation(ImageView cartLoading) {
        rotateAnimation.cancel();
        if(cartLoading != null) {
            cartLoading.clearAnimation();
        }
    }
}
