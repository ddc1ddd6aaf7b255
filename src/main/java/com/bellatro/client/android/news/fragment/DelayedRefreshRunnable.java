package com.bellatro.client.android.news.fragment;

/**
 * Posted by refreshDelayed; refresh() still checks loading when it runs.
 */
class DelayedRefreshRunnable implements Runnable {
    final PullToRefreshListFragment fragment;

    DelayedRefreshRunnable(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Not once the fragment is gone (its screen closed within the delay): its view would need
        // the activity.
        if (fragment.isAdded()) {
            fragment.refresh();
        }
    }
}
