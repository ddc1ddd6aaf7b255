package com.bellatro.client.android.news.fragment;

class StopRefreshRunnable implements Runnable {
	final BaseListFragment fragment;

	StopRefreshRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Calls e() on refreshLayout. ShowLoadingRunnable makes the same call when c() is false.
		fragment.refreshLayout.e();
	}
}
