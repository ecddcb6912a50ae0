/*
 * Reserves a strip after each item of a linear RecyclerView and paints a divider into it.
 * getItemOffsets sizes the strip as dividerHeight pixels, and onDraw fills exactly those strips,
 * so both must read the same dividerHeight. The constructors chain: the theme divider is loaded
 * first, then a later constructor may replace it with a given drawable or add a filled Paint.
 * Drawing visits only the children currently attached to the RecyclerView.
 */
package com.evredex.swappmarket.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after each child of a linear RecyclerView, from a drawable, a solid paint
 * colour, or both. Each item reserves dividerHeight pixels below it in a vertical list, and to
 * its right in a horizontal one.
 */
public class LinearDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array, so obtainStyledAttributes returns the theme's listDivider at index
     * 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private int orientation;
    private Drawable divider;
    private Paint paint;
    private int dividerHeight = 2;

    /**
     * Only LinearLayoutManager.VERTICAL or HORIZONTAL are accepted; any other value throws before
     * any field is set. The other constructors chain here, so they start with the theme drawable
     * and the default height of 2.
     */
    public LinearDividerDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        // The TypedArray is recycled once read; getDrawable(0) can give null when the theme has no
        // listDivider, which is why the draw loops check for null.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public LinearDividerDecoration(Context context, int orientation, int drawableId){
        this(context,orientation);
        // Replaces the theme drawable, and the strip thickness then follows this drawable's
        // intrinsic height instead of the default 2.
        divider = ContextCompat.getDrawable(context,drawableId);
        dividerHeight = divider.getIntrinsicHeight();
    }

    public LinearDividerDecoration(Context context, int orientation, int dividerHeight, int dividerColor){
        this(context,orientation);
        // The theme drawable set by the chained constructor stays in place, so it is drawn in the
        // same bounds underneath this paint.
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the trailing edge gets space; for example, dividerHeight 2 in a vertical list
            // adds 2px below every item, the last one included.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }


    private void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the list's padded width, not the child's width.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting past the child's bottom margin places the divider in the inset that
            // getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            if(divider!=null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if(paint!=null){
                // The paint pass runs after the drawable, so when both are set the colour covers
                // the drawable.
                c.drawRect(left,top,right,bottom,paint);
            }



        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Horizontal counterpart: the strip starts past the right margin and spans the list's
            // padded height.
            int left = child.getRight() + params.rightMargin;
            int right = left+dividerHeight;
            if(divider!=null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if(paint!=null){
                c.drawRect(left,top,right,bottom,paint);
            }

        }
    }
}
