/*
 * Calls loadMore when a scroll comes to rest near the end of a linear list.
 */
package com.evredex.swappmarket.ui.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class IdleLoadMoreListener extends RecyclerView.OnScrollListener {


    private LinearLayoutManager layoutManager;
    /**
     * Starts at -1 so the first idle check always counts as a move; it is updated after every
     * state change, not only idle ones.
     */
    private int lastFirstVisible = -1;
    private int firstVisiblePosition;

    private int childCount;
    private int itemCount;

    protected abstract void loadMore();

    public IdleLoadMoreListener(LinearLayoutManager layoutManager) {
        this.layoutManager=layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            childCount = layoutManager.getChildCount();
            itemCount = layoutManager.getItemCount();
            // Fires when the shown rows reach past the end, the list is not empty and the first
            // fully visible item moved since the previous state change. For example, 20 items with
            // 6 children and 15 first gives 21 > 20.
            if ((childCount + firstVisiblePosition) > itemCount && itemCount != 0 && lastFirstVisible != firstVisiblePosition) {
                loadMore();
            }

        }
        lastFirstVisible = firstVisiblePosition;
    }

}
