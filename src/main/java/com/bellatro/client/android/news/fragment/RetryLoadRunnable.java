/*
 * Posted by onLoadError to retry a failed first page: it counts the attempt in retryCount and
 * refreshes, unless the activity is finishing.
 */
package com.bellatro.client.android.news.fragment;

class RetryLoadRunnable implements Runnable {
    final PullToRefreshListFragment fragment;

    RetryLoadRunnable(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.getActivity().isFinishing()) {
            fragment.retryCount++;
            fragment.refresh();
        }
    }
}
