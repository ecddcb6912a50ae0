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
     * Holds the last action seen by onTouchEvent; only ACTION_UP and ACTION_CANCEL count as not touched.
     */
    private int touchAction= MotionEvent.ACTION_UP;

    private volatile int scrollState=0;

    private final int interval=5000;

    private volatile Thread scrollThread;

    private volatile boolean deskTop=true;

    private boolean resumeOnAttach;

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
        return touchAction != MotionEvent.ACTION_UP && touchAction != MotionEvent.ACTION_CANCEL;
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
     * Each call starts a new thread and ends any previous one. Every 5000 ms it posts a refresh, but
     * only while the pager is idle and untouched. The loop ends once deskTop becomes false or the
     * thread is replaced.
     */
    public void startAutoScroll(){
        stopAutoScroll();
        scrollThread= new Thread(new Runnable() {
            @Override
            public void run() {
                while (deskTop && scrollThread == Thread.currentThread())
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
        resumeOnAttach = scrollThread != null;
        stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(resumeOnAttach && deskTop){
            resumeOnAttach = false;
            startAutoScroll();
        }
    }

    private void stopAutoScroll() {
        Thread t = scrollThread;
        scrollThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Every call with true starts a new scroll thread in place of any running one.
     */
    public void setDeskTop(boolean deskTop) {
        this.deskTop = deskTop;
        if(this.deskTop){
            startAutoScroll();
        }else{
            stopAutoScroll();
        }
    }
}
