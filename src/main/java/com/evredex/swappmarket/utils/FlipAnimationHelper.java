package com.evredex.swappmarket.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.SWApplication;

public class FlipAnimationHelper {

    private static final String TAG = FlipAnimationHelper.class.getSimpleName();

    private AnimatorSet outAnimator, inAnimator;
    private boolean flipped;

    public static void animateOutThenIn(final View view) {
        if (view != null) {
            final Animation slideOut = ResourceUtils.loadAnimation(R.anim.trans_out);
            final Animation slideIn = ResourceUtils.loadAnimation(R.anim.trans_in);

            view.startAnimation(slideOut);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(slideIn);
                }
            }, 3000);
        }
    }

    public static TranslateAnimation createSlideDownAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public static TranslateAnimation createSlideUpAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        return animation;
    }

    public void flipLayouts(FrameLayout container, FrameLayout layout1, FrameLayout layout2) {
        setupAnimators(container);
        applyCameraDistance(layout1, layout2);
    }

    // Setup the animators that will flip the layouts
    private void setupAnimators(final FrameLayout container) {
        outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(SWApplication.getAppContext(), R.anim.anim_out);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(SWApplication.getAppContext(), R.anim.anim_in);
        outAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                container.setClickable(false);
            }
        });
        inAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                container.setClickable(true);
            }
        });
    }

    // Apply a Camera distance for nicer animations
    private void applyCameraDistance(FrameLayout container, FrameLayout layout2) {
        float distance = 16000 * SWApplication.getAppContext().getResources()
                .getDisplayMetrics().density;
        layout2.setCameraDistance(distance);
        container.setCameraDistance(distance);
    }

    // Trigger the actual flipping of the layouts
    public void switchLayouts(FrameLayout container, FrameLayout layout1, FrameLayout layout2) {
        if (!flipped) {
            outAnimator.setTarget(layout2);
            inAnimator.setTarget(layout1);
            outAnimator.start();
            inAnimator.start();
            flipped = true;
        } else {
            outAnimator.setTarget(layout1);
            inAnimator.setTarget(layout2);
            outAnimator.start();
            inAnimator.start();
            flipped = false;
            layout2.setVisibility(FrameLayout.GONE);
        }
    }
}
