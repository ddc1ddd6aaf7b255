/*
 * Advances MyViewPager one page per tick, re-posting itself on the pager's handler while running
 * stays true.
 */
package com.bellatro.client.android.news.widget;

class AutoScrollTask implements Runnable {
    final MyViewPager pager;

    AutoScrollTask(MyViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override
    public void run() {
        if (pager.running) {
            int nextItem = 1 + pager.getCurrentItem();
            if ((nextItem >= 0) && (nextItem < pager.getAdapter().getCount())) {
                pager.setCurrentItem(nextItem);
            }
            // At the last page it stays put but still reschedules.
            pager.handler.postDelayed(this, pager.period);
        }
    }
}
