/*
 * Wraps refreshLayout.autoRefresh in a Runnable so it can be posted; unlike
 * ListShowLoadingRunnable it does not check isRefreshing first.
 */
package com.bellatro.client.android.news;

class PtrAutoRefreshRunnable implements Runnable {
    final AbstractListActivity activity;

    PtrAutoRefreshRunnable(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshLayout.autoRefresh();
    }
}
