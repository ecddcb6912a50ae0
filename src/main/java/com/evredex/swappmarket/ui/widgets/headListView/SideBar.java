/*
 * Draws a vertical index of the entries in letters, each in an equal slice of the view's height,
 * and turns a touch's vertical position into a slice index. While a finger is down or moving, a
 * change of slice notifies the listener, shows the entry in the hint view, and hides the title
 * layout for the 热门 entry while showing it for the others. Lifting or cancelling clears the
 * selection, hides the hint and restores the normal background.
 */
package com.evredex.swappmarket.ui.widgets.headListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;

/**
 * 自定义slideBar
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String s);
    }

    /**
     * Entry order is slot order: index 0 is the top slice and 27 the bottom.
     */
    public static String[] letters = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    private int selectedIndex = -1;

    private int textSize;

    private OnTouchingLetterChangedListener listener;

    private TextView hintView;

    private Paint paint = new Paint();

    private LinearLayout titleLayout;

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = (int)getResources().getDimension(R.dimen.slide_bar_text_size);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = (int)getResources().getDimension(R.dimen.slide_bar_text_size);
    }

    public SideBar(Context context) {
        super(context);
        textSize = (int)getResources().getDimension(R.dimen.slide_bar_text_size);
    }

    public void setTextView(TextView textView){
        hintView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // A 560 px tall view gives 560 / 28 = 20 px per entry, and entry i sits on baseline 20 *
        // (i + 1).
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(0xFF333333);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            if (i == selectedIndex) {
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Resetting after each entry lets the settings above start from defaults, so fake bold
            // stays on the selected entry only.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // At height 560, y = 45 gives 45 / 560 * 28 = 2.25, cast to slot 2, "B"; the cast
        // truncates toward zero, so a touch up to one slot above the top still maps to slot 0.
        final int c = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP://如果是松开操作
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0xFFFF0000));//设置背景为红色
                selectedIndex = -1;//不选择任何一个字母
                invalidate();//重绘
                if (hintView != null) {
                    hintView.setVisibility(INVISIBLE);
                }
                setBackgroundResource(R.drawable.sidebar_background_normal);//设置背景为正常
                break;
            default:
                setBackgroundResource(R.drawable.sidebar_background);//设置按下时的背景
                // Only a change of slot notifies, so dragging within one entry does not repeat the
                // callback.
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.length) {
                        if (listener != null) {
                            listener.onLetterChanged(letters[c]);
                        }
                        // titleLayout is only touched when a hint view is set, and then it must
                        // also be set or this throws NullPointerException.
                        if (hintView != null) {
                            hintView.setText(letters[c]);
                            hintView.setVisibility(View.VISIBLE);
                            if(letters[c].equals("热门")) {
                                titleLayout.setVisibility(View.GONE);
                            }else {
                                titleLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true takes every event of the gesture, including moves outside the view, whose
        // slots the range check ignores.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTitleLayout(LinearLayout titleLayout) {
        this.titleLayout = titleLayout;
    }
}
