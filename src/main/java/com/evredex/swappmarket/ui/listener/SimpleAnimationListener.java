package com.evredex.swappmarket.ui.listener;

import android.view.animation.Animation;

/**
 * Does nothing on any animation event; extend it to override only the callbacks needed.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
