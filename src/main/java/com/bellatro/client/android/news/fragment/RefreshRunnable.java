package com.bellatro.client.android.news.fragment;

/**
 * Calls refresh(). Unlike RetryRunnable, it leaves retryCount unchanged.
 */
class RefreshRunnable implements Runnable {
	final BaseListFragment fragment;

	RefreshRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
        fragment.refresh();
	}
}
