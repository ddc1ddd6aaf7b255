package com.bellatro.client.android.news.fragment;

class RetryRunnable implements Runnable {
	final BaseListFragment fragment;

	RetryRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
        // Skipped while the activity is finishing. The count rises before refresh, which stops
        // UpdateViewRunnable's automatic fill.
        if(fragment.getActivity().isFinishing()){
            return;
        }
        fragment.retryCount += 1;
        fragment.refresh();
	}
}
