package com.evredex.swappmarket.ui.widgets.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Side drawer: a menu lies behind the content, and the content slides aside to show it.
 * <p>
 * attachToActivity moves the activity's content (or its whole window content) into this view;
 * setMenu inflates the menu. The content is opened by a horizontal drag (from its edge or from
 * anywhere, see setTouchModeAbove) and by toggle(); while the menu shows, a tap on the visible
 * part of the content or a drag back closes it.
 */
public class SlidingMenu extends FrameLayout {

    /** Modes: menu on the left or on the right. */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    /** Touch modes: from the edge only, from anywhere, or not at all. */
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;
    /** attachToActivity styles. */
    private static final int SLIDING_WINDOW = 0;

    private static final int EDGE_DP = 32;
    private static final long ANIM_MS = 250L;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout menuFrame;
    private View content;
    private final GradientDrawable leftShadow = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.TRANSPARENT, 0x33000000});
    private final GradientDrawable rightShadow = new GradientDrawable(
            GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.TRANSPARENT, 0x33000000});

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private int behindWidth;
    private int shadowWidth;
    private float fadeDegree;
    private OnOpenListener onOpenListener;

    /** How far the content is moved aside, 0..behindWidth. */
    private float offset;
    private boolean menuShowing;
    private ValueAnimator animator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int edgeSize;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean downOnContent;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        edgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
        behindWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode == RIGHT ? RIGHT : LEFT;
        updateMenuLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        this.touchModeBehind = touchMode;
    }

    public void setBehindWidth(int width) {
        this.behindWidth = width;
        updateMenuLayout();
    }

    public void setShadowWidth(int width) {
        this.shadowWidth = width;
        invalidate();
    }

    /** How much the menu is darkened while it is still mostly covered, 0..1. */
    public void setFadeDegree(float degree) {
        this.fadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.onOpenListener = listener;
    }

    /**
     * Takes the activity's content view (slideStyle 1) or the whole window content including the
     * action bar (slideStyle 0) and puts it into this view as the sliding part. actionbarOverlay
     * is accepted for the call's sake; no action bar padding is applied.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached");
        }
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View child = parent.getChildAt(0);
        parent.removeView(child);
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (child != null) {
            if (child.getBackground() == null) {
                // the menu must not show through the content
                child.setBackgroundColor(Color.WHITE);
            }
            setContent(child);
        }
    }

    private void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOffset();
    }

    /** Shows the menu when the content is in place, and the content otherwise. */
    public void toggle() {
        if (menuShowing) {
            animateTo(false);
        } else {
            animateTo(true);
        }
    }

    private void updateMenuLayout() {
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.width = behindWidth;
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        menuFrame.setLayoutParams(params);
        if (menuShowing) {
            offset = behindWidth;
        }
        applyOffset();
    }

    private int direction() {
        return mode == RIGHT ? -1 : 1;
    }

    private void applyOffset() {
        if (content != null) {
            content.setTranslationX(offset * direction());
        }
        menuFrame.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(value, behindWidth));
        applyOffset();
    }

    private void animateTo(final boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        boolean wasShowing = menuShowing;
        menuShowing = open;
        if (open && !wasShowing && onOpenListener != null) {
            onOpenListener.onOpen();
        }
        animator = ValueAnimator.ofFloat(offset, open ? behindWidth : 0);
        animator.setDuration(ANIM_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                }
            }
        });
        animator.start();
    }

    // ---- drawing: menu fade and content shadow ----

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == menuFrame && fadeDegree > 0 && behindWidth > 0) {
            int alpha = (int) (255 * fadeDegree * (1 - offset / behindWidth));
            if (alpha > 0) {
                canvas.save();
                canvas.clipRect(menuFrame.getLeft(), menuFrame.getTop(), menuFrame.getRight(), menuFrame.getBottom());
                canvas.drawColor(Color.argb(alpha, 0, 0, 0));
                canvas.restore();
            }
        } else if (child == content && shadowWidth > 0 && offset > 0) {
            int edge = (int) (content.getLeft() + content.getTranslationX()
                    + (mode == RIGHT ? content.getWidth() : 0));
            if (mode == RIGHT) {
                rightShadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
                rightShadow.draw(canvas);
            } else {
                leftShadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
                leftShadow.draw(canvas);
            }
        }
        return result;
    }

    // ---- touch handling ----

    /** Position of x measured from the menu side of the screen. */
    private float fromMenuSide(float x) {
        return mode == RIGHT ? getWidth() - x : x;
    }

    private boolean isOnContent(float x) {
        return fromMenuSide(x) >= offset;
    }

    /** Whether a gesture that begins at x may move the content. */
    private boolean canStartAt(float x) {
        if (content == null) {
            return false;
        }
        if (menuShowing) {
            return isOnContent(x) || touchModeBehind == TOUCHMODE_FULLSCREEN;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        return touchModeAbove == TOUCHMODE_MARGIN && fromMenuSide(x) <= edgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                downOnContent = menuShowing && isOnContent(downX);
                // while the menu shows, the content only closes it
                return downOnContent;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartAt(downX) && isHorizontalDrag(ev)) {
                    dragging = true;
                    lastX = ev.getX();
                }
                return dragging;
            default:
                return false;
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = (ev.getX() - downX) * direction();
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // open with a move away from the menu side, close with a move toward it
        return menuShowing ? dx < 0 : dx > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                downOnContent = menuShowing && isOnContent(downX);
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                return canStartAt(downX);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartAt(downX) && isHorizontalDrag(ev)) {
                    dragging = true;
                    lastX = ev.getX();
                }
                if (dragging) {
                    setOffset(offset + (ev.getX() - lastX) * direction());
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * direction();
                    boolean open;
                    if (Math.abs(velocity) > minFlingVelocity * 4) {
                        open = velocity > 0;
                    } else {
                        open = offset > behindWidth / 2f;
                    }
                    animateTo(open);
                } else if (downOnContent) {
                    // a tap on the visible strip of the content
                    animateTo(false);
                } else {
                    animateTo(menuShowing);
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    animateTo(menuShowing);
                }
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        dragging = false;
        downOnContent = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
