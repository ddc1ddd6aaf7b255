package com.bellatro.client.android.news;

/**
 * Runnable which counts a retry and refreshes the list.
 */
class ListRetryRunnable implements Runnable {
    final AbstractListActivity activity;

    ListRetryRunnable(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // skip if activity is being closed
        if (!activity.isFinishing()) {
            activity.failCount++;
            activity.refresh();
        }
    }
}
