/*
 * Fades a title view in as a RecyclerView scrolls down and out as it scrolls back.
 */
package com.evredex.swappmarket.ui.listener;

import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ResourceUtils;

public class TitleFadeScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Running sum of every dy since the listener was attached, so scrolling up lowers it again.
     */
    private int scrolledDistance = 0;
    private float alpha = 0f;
    private int startOffset = DimenUtil.dp2px(174);
    /**
     * Only startOffset can be changed by a constructor; endOffset always keeps this default.
     */
    private int endOffset = DimenUtil.dp2px(50);

    public View titleView;


    public TitleFadeScrollListener(View view) {
        this.titleView = view;
    }

    public TitleFadeScrollListener(View view, @DimenRes int r) {
        this(view);
        // r is a resource id; its dimension is already in pixels.
        startOffset = (int) ResourceUtils.getDimension(r);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        scrolledDistance += dy;
        // The cast happens before the divide, so it is float division and the fade spans 100 px.
        // With startOffset 522 and endOffset 150, alpha is 0 up to 372 px scrolled and reaches 1
        // at 472 px.
        alpha = (float) (scrolledDistance - startOffset + endOffset) /100;
        if (alpha > 1f) {
            alpha =1f;
        } else if (alpha < 0f) {
            alpha = 0f;
        }
        // A null title view is allowed; alpha is still tracked but applied to nothing.
        if(titleView!=null){
            titleView.setAlpha(alpha);
        }

    }

}
