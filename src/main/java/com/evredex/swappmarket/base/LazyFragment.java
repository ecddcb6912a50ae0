/*
 * Fragment base that ties loading to the pager's visibility hint. setUserVisibleHint records
 * visibility and calls loadData each time the fragment becomes visible, or onUserInvisible
 * otherwise. Subclasses implement loadData and onRetry; onRetry runs after a delayed post or from
 * a tap on the error layout.
 */
package com.evredex.swappmarket.base;

import android.view.View;
import android.widget.RelativeLayout;

import com.evredex.swappmarket.application.AppRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * 懒加载基类，继承自BaseFragment。
 */

public abstract class LazyFragment extends BaseFragment {

    protected abstract void loadData();

    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private final int retryDelay = 150;

    protected boolean isPrepared = false;
    protected boolean userVisible;
    protected boolean isNetworkRetry = false;
    protected List retryList = new ArrayList();
    protected RelativeLayout errorLayout;
    protected boolean isRetried = false;

    protected boolean shouldLoad() {
        // True when not prepared, not visible, or a network retry is pending; a prepared, visible
        // fragment with no retry gives false.
        boolean isLoadable = !isPrepared || !userVisible || isNetworkRetry;
        // With a retry pending and an empty retryList, onRetry runs here only while
        // AppRuntime.isDebugEnabled returns true.
        if (isNetworkRetry && retryList.size() == 0) {
            if (AppRuntime.isDebugEnabled()) {
                onRetry();
            }
        }
        return isLoadable;
    }

    protected void onUserVisible() {
        loadData();
    }

    protected void onUserInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = getUserVisibleHint();
        if (userVisible) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    protected void retryLoadDelayed() {
        // Needs rootView to be set; onRetry then runs on the view's thread after the delay.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRetry();
            }
        }, retryDelay);
    }

    protected void onRetry() {
    }

    protected void setupRetryView() {
        // Hides the loading view and resets isRetried, then shows the error view; tapping it
        // clears the error view and calls onRetry.
        applyLayoutSkin(errorLayout);
        isRetried = false;
        adaptLayout(errorLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLayoutSkin(errorLayout);
                onRetry();
            }
        });
    }


}
