package com.evredex.swappmarket.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container that lets the user drag its content away from one edge to close the activity. A drag
 * starts only when nothing under the finger can still scroll toward that edge, so lists keep
 * their own scrolling. Released past the finish anchor (or flung outward) the content slides out
 * and the activity finishes; otherwise it springs back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private static final long SETTLE_MS = 250L;

    private DragEdge dragEdge = DragEdge.LEFT;
    /** Drag distance in px past which a release finishes; 0 means a third of the range. */
    private int finishAnchor;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    /** Current distance of the content from its rest position, toward the drag direction. */
    private float offset;
    private ValueAnimator settleAnimator;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setFinishAnchor(int finishAnchor) {
        this.finishAnchor = finishAnchor;
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean isVertical() {
        return dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM;
    }

    private int getDragRange() {
        return isVertical() ? getHeight() : getWidth();
    }

    /** +1 when the content moves toward larger coordinates (away from the left or top edge). */
    private int getSign() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP ? 1 : -1;
    }

    /**
     * Whether a view under (x, y) can still scroll against the drag, i.e. in the direction that
     * would bring more of its content in from the drag edge.
     */
    private boolean canChildScroll(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        int direction = -getSign();
        boolean scrolls = isVertical() ? ViewCompat.canScrollVertically(view, direction)
                : ViewCompat.canScrollHorizontally(view, direction);
        if (scrolls) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + view.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + view.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canChildScroll(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a move by (dx, dy) from the down point starts a drag away from the edge. */
    private boolean startsDrag(float dx, float dy) {
        float along = isVertical() ? dy : dx;
        float across = isVertical() ? dx : dy;
        along *= getSign();
        if (along <= touchSlop || along <= Math.abs(across)) {
            return false;
        }
        View content = getContentView();
        return content != null && !canChildScroll(content, downX - content.getLeft(), downY - content.getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getContentView() == null || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // a finger that catches the content while it settles takes it over
                dragging = settleAnimator != null && settleAnimator.isRunning() && offset > 0;
                if (dragging) {
                    settleAnimator.cancel();
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev.getX() - downX, ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getContentView() == null || !isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev.getX() - downX, ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                if (dragging) {
                    float delta = isVertical() ? ev.getY() - lastY : ev.getX() - lastX;
                    setOffset(offset + delta * getSign());
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = (isVertical() ? velocityTracker.getYVelocity()
                            : velocityTracker.getXVelocity()) * getSign();
                    int anchor = finishAnchor > 0 ? finishAnchor : getDragRange() / 3;
                    boolean finish = offset >= anchor || (velocity > minFlingVelocity * 8 && offset > 0);
                    settle(finish);
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(false);
                }
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(value, getDragRange()));
        View content = getContentView();
        if (content == null) {
            return;
        }
        if (isVertical()) {
            content.setTranslationY(offset * getSign());
        } else {
            content.setTranslationX(offset * getSign());
        }
    }

    private void settle(final boolean finish) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        float target = finish ? getDragRange() : 0;
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(SETTLE_MS);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish && !cancelled) {
                    finishActivity();
                }
            }
        });
        settleAnimator.start();
    }

    private void finishActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
            // the content already left the screen
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
