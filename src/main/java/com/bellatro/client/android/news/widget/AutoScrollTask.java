package com.bellatro.client.android.news.widget;

class AutoScrollTask implements Runnable {
    final MyViewPager pager;

    AutoScrollTask(MyViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override
    public void run() {
        // Keeps re-posting while running. At the adapter's last page it stops advancing but still
        // reschedules.
        if (pager.running) {
            int i = 1 + pager.getCurrentItem();
            if ((i >= 0) && (i < pager.getAdapter().getCount())) {
                pager.setCurrentItem(i);
            }
            pager.handler.postDelayed(this, pager.period);
        }
    }
}
