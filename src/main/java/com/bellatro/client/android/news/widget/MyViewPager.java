/*
 * A ViewPager that turns its own pages: startAutoScroll posts an AutoScrollTask on the view's
 * Handler every period milliseconds, a touch pauses it, and lifting the finger restarts it.
 * running gates each tick, while started records that auto-scroll was requested so that touch
 * handling and reattaching can resume it.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    /**
     * Delay between pages in milliseconds; a change takes effect from the next post.
     */
    public long period = 3000;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    boolean running = false;
    private boolean started = false;
    final Handler handler = new Handler();

    /**
     * Removes any pending tick first, so repeated calls leave at most one task queued. With no
     * adapter or only one page, started ends up false and touches no longer resume scrolling.
     */
    public void startAutoScroll() {
        running = false;
        started = false;
        handler.removeCallbacks(autoScrollTask);

        if (!running && getAdapter() != null && getAdapter().getCount() > 1) {
            running = true;
            started = true;
            handler.postDelayed(autoScrollTask, period);
        }

    }

    private final Runnable autoScrollTask = new AutoScrollTask(this);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Applies only once auto-scroll has started; otherwise touches go straight to the pager.
        if (started && getAdapter() != null && getAdapter().getCount() > 1) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    running = false;
                    handler.removeCallbacks(autoScrollTask);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    startAutoScroll();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Off the window the pending step is dropped; back on it, a started auto-scroll goes on. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

}
