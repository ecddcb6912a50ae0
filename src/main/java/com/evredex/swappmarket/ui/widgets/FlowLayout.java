/*
 * Lays children out left to right and starts a new row whenever the next child, margins included,
 * would pass the available width. onMeasure adds up row heights for a height that is not EXACTLY,
 * but caps it at the first maxLines rows. onLayout rebuilds the rows and rowHeights fields from
 * scratch on each pass, then places every visible child from the top-left corner. setLines changes
 * the cap and asks for a new measure and layout.
 */
package com.evredex.swappmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * The row cap limits the measured height when it is not EXACTLY and stops row assignment in
     * onLayout.
     */
    private int maxLines = 4;   //最大行数
    private List<List<View>> rows = new ArrayList<>();  //View数组，添加行中的view
    private List<Integer> rowHeights = new ArrayList<>();   //存储行高度。高度可能不相等

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Children inflated from XML get MarginLayoutParams here; the casts in onMeasure and onLayout
     * depend on that.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // 需要重写这个方法，不然margin值不起作用
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * A child added without params gets MATCH_PARENT in both dimensions.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 重写此方法使测量高度自适应子项高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        //记录ViewGroup中高度和宽度
        int width = 0;
        int height = 0;

        //记录每一行的宽度，width去每一行中宽度的最大值
        int lineWidth = 0;
        //记录每一行的高度
        int lineHeight = 0;
        // Height of the first maxLines rows, the cap for a non-EXACTLY height
        int maxHeight = 0;
        int rowCount = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            //测量子View的宽高
            measureChild(child,widthMeasureSpec,heightMeasureSpec);
            //得到LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //子View占据的 宽度
            int childWidth = child.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
            //子View占据的 高度
            int childHeight = child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
            //换行时候
            if(lineWidth+childWidth > sizeWidth){
                //width不断比较有最大宽度
                width = Math.max(width, lineWidth);
                height += lineHeight;
                // When the first child alone is wider than sizeWidth, this branch closes an empty
                // row of height 0; the i > 0 guard keeps that row out of rowCount and maxHeight.
                if (i > 0 && rowCount++ < maxLines) maxHeight += lineHeight;
                //新的行 lineWidth lineHeight 重记
                lineHeight = childHeight;
                lineWidth = childWidth;
            }
            else//未换行时
            {
                // 累加至lineWidth, 累加高度取childHeight和lineHeight的较大值
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // 最后一个子元素时
            if (i == childCount - 1) {
                // The last row counts toward the cap too when it is within maxLines. For example,
                // maxLines 2 with rows of 40, 30 and 20 px caps a non-EXACTLY height at 70. With
                // no children, width and height both stay 0.
                width = Math.max(width, lineWidth);
                height += lineHeight;
                if (rowCount++ < maxLines) maxHeight += lineHeight;
            }

        }

        // 最终设置的宽度和高度，高度不超过 maxLines 行
        //如果是wrap_content设置为我们计算的值
        //否则为直接设置的值
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height <= maxHeight ? height : maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();// 在onLayout()中重新分配子元素，所以先置空
        rowHeights.clear();
        // 标记行的宽度，父控件的宽度
        int flWidth = getWidth();
        // 记录行中所有子view
        List<View> lineViews = new ArrayList<View>();
        // 记录行高
        int lineHeight = 0;
        // 记录行宽
        int lineWidth = 0;
        // 获取所有子view个数
        int cCount = getChildCount();
        // 将子View分配到每行中
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // 获取View宽高，但要加上外边距
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            // 当前宽度超出父View宽度
            if (cWidth + lp.leftMargin + lp.rightMargin + lineWidth > flWidth) {
                rowHeights.add(lineHeight);
                rows.add(lineViews);
                lineWidth = 0;  // 新起一行
                lineHeight = 0;
                // The row just closed is already stored. Once more than maxLines rows are closed
                // the loop stops, and the children after that point are not placed in this pass.
                if (rows.size() > maxLines) {
                    break;
                }
                lineViews = new ArrayList<View>();
            }
            lineWidth = lineWidth + cWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, cHeight + lp.topMargin + lp.bottomMargin);
            // 当前行添加View
            lineViews.add(child);
        }
        // 处理最后一行
        rowHeights.add(lineHeight);
        rows.add(lineViews);

        // 布局中子元素的距布局容器边框的距离
        int left = 0;
        int top = 0;
        // 遍历所有的view
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            // 当前行
            lineViews = rows.get(i);
            lineHeight = rowHeights.get(i);
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children get no bounds and do not advance left.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc+ child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                // 布局子元素
                child.layout(lc, tc, rc, bc);
                // Advance by the child's full width plus both margins, the same amount that was
                // added to the row width above.
                left += child.getMeasuredWidth()+lp.rightMargin+lp.leftMargin;
            }
            left = 0;
            // Each row starts again at left 0 and moves down by the height of its tallest child,
            // vertical margins included.
            top += lineHeight;
        }

    }

    /**
     * 设置行数
     */
    public void setLines(int max) {
        // requestLayout reruns onMeasure and onLayout, so the new cap changes both the measured
        // height and which rows are placed.
        this.maxLines = max;
        this.requestLayout();
    }

}
