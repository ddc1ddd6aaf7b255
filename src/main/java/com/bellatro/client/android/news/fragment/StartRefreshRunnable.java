package com.bellatro.client.android.news.fragment;

class StartRefreshRunnable implements Runnable {
	final BaseListFragment fragment;

	StartRefreshRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Calls autoRefresh() on refreshLayout. ShowLoadingRunnable makes the same call when
		// isRefreshing() is false.
		fragment.refreshLayout.autoRefresh();
	}
}
