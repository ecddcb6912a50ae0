/*
 * A RadioButton whose onDraw shifts the canvas so that the left drawable, its padding and the text
 * are centred together as one block.
 */
package com.evredex.swappmarket.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 自绘RadioButton，用于使text在余下空间中水平居中
 * Draw RadioButton by self, to make text align center horizontal in the remaining space.
 */
public class CommentRadioButton extends RadioButton {

    public CommentRadioButton(Context context) {
        super(context);
    }
    public CommentRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public CommentRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable[] drawables = getCompoundDrawables();

        if (drawables != null) {
            Drawable drawableLeft = drawables[0];

            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText()
                        .toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // The shift is half the unused width. A 200 px button with 60 px text, a 24 px
                // drawable and 8 px padding gives a body of 92 and a shift of 54. Without a left
                // drawable nothing moves.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }

        super.onDraw(canvas);
    }


}
