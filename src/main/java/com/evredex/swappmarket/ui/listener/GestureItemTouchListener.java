package com.evredex.swappmarket.ui.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * @Description: A wrapper for {@link android.support.v4.view.GestureDetectorCompat}
 *  used for handle on-touch events for recyclerView  items.
 */
public abstract class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;

    private RecyclerView recyclerView;

    public GestureItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The detector reads every event passed in below and calls back into TapGestureListener.
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new TapGestureListener());
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        gestureDetector.onTouchEvent(e);
        // Never intercepts, so item views and scrolling still get the touch stream; the detector
        // only watches it.
        return false;
        // handled actions in {@link TapGestureListener#onSingleTapUp} or {@link TapGestureListener#onLongPress}
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    /**
     * Called when an item view is tapped.
     *
     * @param vh
     */
    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    /**
     * Does nothing by default; override it to handle long presses.
     */
    public void onItemLongPress(RecyclerView.ViewHolder vh) {

    }


    /**
     * Finds the item view under a tap or long press and dispatches it to {@link
     * #onItemClick(RecyclerView.ViewHolder)} or {@link #onItemLongPress(RecyclerView.ViewHolder)}
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            //x,y coordinates are relative to the view in which the event happened.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Taps on empty space or padding hit no child and are ignored.
            if (childView != null) {
                onItemClick(recyclerView.getChildViewHolder(childView));
            }

            // Reports the tap as handled even when no child was hit.
            return true;
        }


        @Override
        public void onLongPress(MotionEvent e) {

            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // Long presses outside any item are ignored, as with taps.
            if (childView != null) {
                onItemLongPress(recyclerView.getChildViewHolder(childView));
            }
        }
    }


}
