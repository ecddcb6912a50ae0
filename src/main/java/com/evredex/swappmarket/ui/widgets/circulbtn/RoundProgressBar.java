/*
 * Draws a circular progress view: a grey ring, a coloured arc from the top for the downloaded
 * share, and a centre icon chosen by an integer state. updateProgress stores the maximum and the
 * progress, switches to state 2 and posts a redraw from any thread. showPlay and showPausing set
 * states 4 and 3 and redraw, while setMax, setProgress and setState only store values. Icon sizes
 * are taken from the view size on the first draw.
 */
package com.evredex.swappmarket.ui.widgets.circulbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.Logger;

public class RoundProgressBar extends View {
    private static final int PRIMARY_COLOR = R.color.colorPrimary;
    private static final int ERROR_COLOR = R.color.btn_error_normal;
    private static final int DISABLED_COLOR = R.color.btn_color_noenable;

    private final int thickness = 2;
    private long progress = 0;
    private long max;
    private int width;
    private int height;
    private int arrowSize;
    private int barGap;
    private int barTop;
    /**
     * State 1 draws no icon, 2 two primary-colour bars, 3 two disabled-colour bars, and 4 a
     * triangle over an amber arc.
     */
    private int state = 1;

    private boolean firstDraw = true;

    private Paint paint;
    /**
     * Ring thickness in pixels, converted once from 3dp at construction.
     */
    private float strokeWidth;

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        strokeWidth = DimenUtil.dp2px(3.0F);
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setState(int state) {
        this.state = state;
    }


    public void showPlay() {
        setState(4);
        invalidate();
    }

    public void showPausing() {
        setState(3);
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setMax(long proMax) {
        this.max = proMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.logError("onDraw progress=  " + progress);

        int center = getWidth() / 2;
        // The ring uses half the width as its centre on both axes, and the radius is inset by half
        // the stroke so the stroke stays inside; for example, width 60 with a 6px stroke gives
        // centre 30 and radius 27.
        int radio = (int) (center - strokeWidth / 2);

        // 绘制背景圆环
        paint.setColor(0xFFDDDDDD);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radio, paint);

        // 画进度
        paint.setStrokeWidth(strokeWidth);
        int color = 0xFF1FB790;
        paint.setColor(color);

        // 暂停状态的进度颜色
        if (state == 4) {
            color = 0xFFFFB400;
            paint.setColor(color);
        }

        RectF oval = new RectF(center - radio, center - radio,
                center + radio, center + radio);

        if (max != 0) {
            // The sweep uses long integer math with a 10-degree minimum, so a download that has
            // just started stays visible. For example, with max 1000, progress 250 gives 90
            // degrees, and progress 10 gives 3, which becomes 10. Nothing is drawn while max is 0,
            // which also avoids dividing by zero.
            canvas.drawArc(oval, -90, progress * 360 / max >= 10 ? progress * 360 / max : 10, false, paint);
        }

        // Sizes are fixed on the first draw, so later size changes keep those first values.
        if (firstDraw) {
            initSizes();
        }
        Paint progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.colorPrimary));


        switch (state) {
            case 2:
                drawPausingIcon(canvas, progressPaint);
                break;
            case 3:
                drawPausedIcon(canvas, progressPaint);
                break;
            case 4:
                drawPlayIcon(canvas, progressPaint);
                break;
        }
    }


    /**
     * Negative progress becomes 0, and progress above max becomes max, before it is stored. Being
     * synchronized and using postInvalidate, this method can be called off the UI thread.
     */
    public synchronized void updateProgress(long proMax, long progress) {
        this.max = proMax;
        if (progress < 0) {
            Logger.logError("progress 参数值不合法，progress ：" + progress);
            progress = 0;
        }
        if (this.max == 0) {
            Logger.logError("检查proMax是否被初始化progress ：" + progress + ",proMax ：" + max);
        }
        if (progress > this.max) {
            Logger.logError("progress进度值大于proMax，服务器appSize配置出错，progress = " + progress + ",proMax ：" + this.max);
            progress = this.max;
        }
        if (progress <= this.max) {
            this.progress = progress;
            setState(2);
            postInvalidate();
        }
    }


    /**
     * 初始化绘制组件的尺寸，只在首次绘制时执行
     */
    private void initSizes() {
        firstDraw = false;
        width = getWidth();
        height = getHeight();

        // For example, height 60 gives arrowSize 10, barTop 20 and barGap 6, so each bar runs from
        // y 20 to 40.
        arrowSize = height / 6;
        barTop = height / 3;
        barGap = height / 10;
    }

    /**
     * 绘制播放（三角形）图标
     */
    private void drawPlayIcon(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(R.color.btn_error_normal));

        Path path = new Path();
        // The triangle's tip is at rightX + arrowSize and its base at rightX - arrowSize, with the
        // whole shape shifted 1dp right of centre.
        int rightX = width / 2 + DimenUtil.dp2px(1.0F);
        int centerY = height / 2;

        path.moveTo(rightX - arrowSize, centerY + arrowSize);
        path.lineTo(rightX - arrowSize, centerY - arrowSize);
        path.lineTo(rightX + arrowSize, centerY);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制暂停中的图标
     */
    private void drawPausedIcon(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(R.color.btn_color_noenable));

        int leftX = width / 2 - barGap;
        int rightX = width / 2 + barGap;

        // Each bar is 4px wide, centred barGap to either side of the middle, and inset by barTop
        // from the top and the bottom.
        canvas.drawRect(leftX - 2, barTop, leftX + 2, height - barTop, paint);
        canvas.drawRect(rightX - 2, barTop, rightX + 2, height - barTop, paint);
    }

    /**
     * 绘制暂停的图标
     */
    private void drawPausingIcon(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(R.color.colorPrimary));

        int leftX = width / 2 - barGap;
        int rightX = width / 2 + barGap;

        canvas.drawRect(leftX - 2, barTop, leftX + 2, height - barTop, paint);
        canvas.drawRect(rightX - 2, barTop, rightX + 2, height - barTop, paint);
    }
}
