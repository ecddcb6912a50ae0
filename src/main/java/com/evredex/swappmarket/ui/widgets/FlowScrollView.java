package com.evredex.swappmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView of the flow check-in page. It reports every scroll change and, once the finger is up
 * and the scroll (fling included) has stopped, the resting position.
 */
public class FlowScrollView extends ScrollView {

    /** Time without movement after which the scroll counts as stopped. */
    private static final int IDLE_DELAY_MS = 80;

    public interface OnScrollListener {
        void onScrollIdle(int scrollY);

        void onScrollChanged(FlowScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private OnScrollListener onScrollListener;
    private boolean touching;
    /** Set by any scroll, cleared when the idle state is reported; a plain tap reports nothing. */
    private boolean moved;
    private int lastCheckedY = -1;

    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                return;
            }
            int y = getScrollY();
            if (y == lastCheckedY) {
                lastCheckedY = -1;
                moved = false;
                if (onScrollListener != null) {
                    onScrollListener.onScrollIdle(y);
                }
            } else {
                // still moving (fling): look again later
                lastCheckedY = y;
                postDelayed(this, IDLE_DELAY_MS);
            }
        }
    };

    public FlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public boolean isScrolledToTop() {
        return getScrollY() <= 0;
    }

    public boolean isScrolledToBottom() {
        return getScrollY() >= getMaxScrollY();
    }

    /** Smoothly scrolls to the end of the content. */
    public void scrollToBottom() {
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, getMaxScrollY());
            }
        });
    }

    /** Jumps back to the top at once. */
    public void resetScroll() {
        scrollTo(0, 0);
    }

    private int getMaxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        int viewport = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, child.getHeight() - viewport);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        moved = true;
        if (!touching) {
            scheduleIdleCheck();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                removeCallbacks(idleCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (moved) {
                    scheduleIdleCheck();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void scheduleIdleCheck() {
        removeCallbacks(idleCheck);
        lastCheckedY = getScrollY();
        postDelayed(idleCheck, IDLE_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(idleCheck);
        super.onDetachedFromWindow();
    }
}
