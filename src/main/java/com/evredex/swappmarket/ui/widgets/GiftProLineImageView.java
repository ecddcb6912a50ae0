package com.evredex.swappmarket.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stock bar of a gift: a rounded track with a filled part for the remaining percentage.
 */
public class GiftProLineImageView extends ImageView {

    private static final int TRACK_COLOR = 0xFFEEEEEE;
    private static final int PROGRESS_COLOR = 0xFFFF8A00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int lineWidth;

    public GiftProLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress  remaining percentage, 0..100
     * @param lineWidth full bar width in px; the view width is used when it is smaller or 0
     */
    public void setProgress(int progress, int lineWidth) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.lineWidth = lineWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int available = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (available <= 0 || height <= 0) {
            return;
        }
        int width = lineWidth > 0 ? Math.min(lineWidth, available) : available;
        float radius = height / 2f;
        if (getBackground() == null) {
            paint.setColor(TRACK_COLOR);
            rect.set(left, top, left + width, top + height);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        if (progress > 0) {
            paint.setColor(PROGRESS_COLOR);
            // never narrower than the bar height, so a small value still shows a round dot
            float filled = Math.max(width * progress / 100f, Math.min(height, width));
            rect.set(left, top, left + filled, top + height);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
