package com.evredex.swappmarket.ui.widgets.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one title per page, a line under the current title that follows the
 * pager while it scrolls, and a tap on a title selects its page. MagicIndicatorHelper binds it.
 */
public class MagicIndicator extends FrameLayout {

    private static final int NORMAL_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFF2A8CF0;
    private static final int LINE_COLOR = 0xFF2A8CF0;

    private final HorizontalScrollView scrollView;
    private final TabContainer tabs;
    private final float density;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /** Titles that fit in the width; 0 sizes each title to its text. */
    private float visibleCount;
    /** Fixed line width in px; 0 makes the line as wide as the title text. */
    private int lineWidth;
    private int currentPosition;
    private float positionOffset;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        tabs = new TabContainer(context);
        scrollView.addView(tabs, new HorizontalScrollView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one title per entry and follows the pager from now on.
     *
     * @param visibleCount titles that fit in the width (may be fractional); 0 = by text width
     * @param lineWidth    line width in px; 0 = as wide as the title text
     */
    void bind(ViewPager pager, String[] titles, float visibleCount, int lineWidth) {
        this.visibleCount = visibleCount;
        this.lineWidth = lineWidth;
        tabs.removeAllViews();
        int padding = (int) (12 * density);
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setPadding(padding, 0, padding, 0);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null && viewPager.getAdapter() != null
                            && index < viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            tabs.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1));
        }
        currentPosition = pager.getCurrentItem();
        positionOffset = 0;
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = pager;
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                positionOffset = offset;
                updateTitles();
                tabs.invalidate();
                scrollToCurrent();
            }

            @Override
            public void onPageSelected(int position) {
                if (positionOffset == 0) {
                    currentPosition = position;
                    updateTitles();
                    tabs.invalidate();
                    scrollToCurrent();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageListener);
        applyTabWidths();
        updateTitles();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // the title widths depend on our width; apply them after this layout pass
            post(new Runnable() {
                @Override
                public void run() {
                    applyTabWidths();
                    scrollToCurrent();
                }
            });
        }
    }

    /** With a visible count every title gets width / count; otherwise titles wrap their text. */
    private void applyTabWidths() {
        int count = tabs.getChildCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int tabWidth = 0;
        if (visibleCount > 0 && count > 0 && width > 0) {
            tabWidth = (int) (width / Math.min(visibleCount, count));
        }
        for (int i = 0; i < count; i++) {
            View child = tabs.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (tabWidth > 0) {
                params.width = tabWidth;
                params.weight = 0;
            } else {
                // wrap the text; spare width, if any, is shared out evenly
                params.width = LayoutParams.WRAP_CONTENT;
                params.weight = 1;
            }
            child.setLayoutParams(params);
        }
    }

    private void updateTitles() {
        int selected = positionOffset > 0.5f ? currentPosition + 1 : currentPosition;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = (TextView) tabs.getChildAt(i);
            title.setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /** Keeps the line near the middle of the strip. */
    private void scrollToCurrent() {
        float center = tabs.lineCenter();
        if (center < 0) {
            return;
        }
        scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
    }

    /** Row of titles that draws the line under the current one. */
    private class TabContainer extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        TabContainer(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            paint.setColor(LINE_COLOR);
        }

        private float centerOf(View v) {
            return (v.getLeft() + v.getRight()) / 2f;
        }

        private float lineWidthOf(View v) {
            if (lineWidth > 0) {
                return lineWidth;
            }
            TextView title = (TextView) v;
            float text = title.getPaint().measureText(title.getText().toString());
            return Math.min(text, v.getWidth());
        }

        /** Center of the line in this view, or -1 before layout. */
        float lineCenter() {
            if (getChildCount() == 0 || currentPosition >= getChildCount()) {
                return -1;
            }
            View current = getChildAt(currentPosition);
            if (current.getWidth() == 0) {
                return -1;
            }
            View next = currentPosition + 1 < getChildCount() ? getChildAt(currentPosition + 1) : current;
            return centerOf(current) + (centerOf(next) - centerOf(current)) * positionOffset;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            float center = lineCenter();
            if (center < 0) {
                return;
            }
            View current = getChildAt(currentPosition);
            View next = currentPosition + 1 < getChildCount() ? getChildAt(currentPosition + 1) : current;
            float width = lineWidthOf(current) + (lineWidthOf(next) - lineWidthOf(current)) * positionOffset;
            float height = 2 * density;
            float bottom = getHeight() - getPaddingBottom();
            rect.set(center - width / 2, bottom - height, center + width / 2, bottom);
            canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        }
    }
}
