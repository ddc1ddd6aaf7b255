/*
 * Makes the list fragment's pull-to-refresh frame start refreshing by itself; onResume posts it
 * 100 ms later.
 */
package com.bellatro.client.android.news.fragment;

class AutoRefreshRunnable implements Runnable {
    final PullToRefreshListFragment fragment;

    AutoRefreshRunnable(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.ptrFrame.autoRefresh();
    }
}
