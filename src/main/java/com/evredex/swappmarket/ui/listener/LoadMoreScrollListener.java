/*
 * Calls loadMore once while scrolling nears the end of a linear list, then stays silent until
 * resetLoading is called.
 */
package com.evredex.swappmarket.ui.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {


    private LinearLayoutManager layoutManager;

    /**
     * Set before loadMore runs and cleared only by resetLoading; the caller must reset it after
     * each load, or no further loads fire.
     */
    private boolean loading = false;

    private int childCount;
    private int itemCount;
    private int firstVisiblePosition;

    protected abstract void loadMore();

    public LoadMoreScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager=layoutManager;
    }

    public void resetLoading() {
        this.loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        childCount=layoutManager.getChildCount();
        itemCount=layoutManager.getItemCount();
        firstVisiblePosition=layoutManager.findFirstCompletelyVisibleItemPosition();
        // Example: 30 items, 8 children and first fully visible 23 give 31 > 30, so a load starts.
        // An empty list never triggers one.
        if((childCount+firstVisiblePosition)>itemCount&&!loading&&itemCount!=0){
               loading=true;
               loadMore();
        }
    }

}
