package com.evredex.swappmarket.ui.widgets.cycleview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evredex.swappmarket.event.EventPoster;

/**
 * 无限循环viewPager
 */

public class TouchViewPager extends ViewPager {

    /**
     * Holds the last action seen by onTouchEvent; only ACTION_UP counts as not touched.
     */
    private int touchAction= MotionEvent.ACTION_UP;

    private int scrollState=0;

    private final int interval=5000;

    private Thread scrollThread;

    private boolean deskTop=true;

    public TouchViewPager(Context context) {
        super(context);
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
         if(touchAction!=ev.getAction()){
             touchAction = ev.getAction();
         }
        return super.onTouchEvent(ev);
    }

    public boolean isTouched(){
        return touchAction != MotionEvent.ACTION_UP;
    }

    /**
     * Must be called for scrollState to follow the pager; without it scrollState stays 0, which
     * equals SCROLL_STATE_IDLE.
     */
    public void initPageListener(){
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                 scrollState=state;
            }
        });
    }

    /**
     * Each call starts a new thread. Every 5000 ms it posts a refresh, but only while the pager is
     * idle and untouched. The loop ends at its next check after deskTop becomes false.
     */
    public void startAutoScroll(){
        scrollThread= new Thread(new Runnable() {
            @Override
            public void run() {
                while (deskTop)
                    try {
                        Thread.sleep(interval);
                        if(scrollState==ViewPager.SCROLL_STATE_IDLE&&!isTouched()){
                            EventPoster.postRefresh();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
        });
        scrollThread.start();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollThread=null;
    }

    /**
     * Every call with true starts a further scroll thread.
     */
    public void setDeskTop(boolean deskTop) {
        this.deskTop = deskTop;
        if(this.deskTop){
            startAutoScroll();
        }else{
            scrollThread=null;
        }
    }
}
