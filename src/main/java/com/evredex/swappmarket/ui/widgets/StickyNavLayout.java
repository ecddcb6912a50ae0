package com.evredex.swappmarket.ui.widgets;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Vertical layout of three children: a top view, a tab strip and the content (a pager). The whole
 * layout scrolls up until the top view is hidden and the strip sticks at the top; the content is
 * sized to fill the rest.
 * <p>
 * Lists inside the content drive it through nested scrolling: scrolling up first hides the top
 * view, scrolling down shows it again once the list is at its start. A drag that starts on the top
 * view or the strip moves the layout directly.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {

    public interface TopHiddenListener {
        void onTopHiddenChanged(boolean isTopHidden, int... args);
    }

    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private TopHiddenListener topHiddenListener;
    private boolean topHidden;
    private int topHeight;

    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean downOnHeader;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setOnTopHiddenChangeListener(TopHiddenListener listener) {
        this.topHiddenListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 3) {
            return;
        }
        View top = getChildAt(0);
        View nav = getChildAt(1);
        View content = getChildAt(2);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int navHeight = nav.getVisibility() == GONE ? 0 : nav.getMeasuredHeight();
        // The content always fills the space below the strip; it lies partly below the bottom
        // edge until the top view is scrolled away.
        int contentHeight = Math.max(0, height - navHeight);
        content.measure(getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), content.getLayoutParams().width),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        topHeight = top.getVisibility() == GONE ? 0 : top.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() >= 3) {
            topHeight = getChildAt(0).getVisibility() == GONE ? 0 : getChildAt(0).getHeight();
        }
        if (getScrollY() > topHeight) {
            scrollTo(0, topHeight);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int target = Math.max(0, Math.min(y, topHeight));
        if (target != getScrollY()) {
            super.scrollTo(x, target);
        }
        boolean hidden = topHeight > 0 && target >= topHeight;
        if (hidden != topHidden) {
            topHidden = hidden;
            if (topHiddenListener != null) {
                topHiddenListener.onTopHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void fling(int velocityY) {
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topHeight);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // ---- drags that start on the top view or the strip ----

    private boolean isOnHeader(float y) {
        if (getChildCount() < 3) {
            return false;
        }
        // y is in view coordinates; the strip's bottom moves up with the scroll
        return y + getScrollY() < getChildAt(1).getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                downOnHeader = isOnHeader(downY);
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (downOnHeader && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                downOnHeader = isOnHeader(downY);
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // keep the gesture only when it can move the header
                return downOnHeader;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                }
                if (dragging) {
                    scrollBy(0, (int) (lastY - y));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        fling(-velocityY);
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ---- nested scrolling from the lists in the content ----

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int scrollY = getScrollY();
        boolean hideTop = dy > 0 && scrollY < topHeight;
        boolean showTop = dy < 0 && scrollY > 0 && !ViewCompat.canScrollVertically(target, -1);
        if (hideTop || showTop) {
            scrollTo(0, scrollY + dy);
            consumed[1] = getScrollY() - scrollY;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // the list reached its start while scrolling down: the rest reveals the top view
        if (dyUnconsumed < 0) {
            scrollBy(0, dyUnconsumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        int scrollY = getScrollY();
        if (velocityY > 0 && scrollY < topHeight) {
            fling((int) velocityY);
            return true;
        }
        if (velocityY < 0 && scrollY > 0 && !ViewCompat.canScrollVertically(target, -1)) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (!consumed && velocityY < 0 && getScrollY() > 0) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }
}
