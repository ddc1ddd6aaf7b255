package com.bellatro.client.android.news.fragment;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
	final BaseListFragment fragment;

	LoadMoreClickListener(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// A footer tap calls loadMore(), the same call the scroll listener makes near the end of
		// the list.
		fragment.loadMore();

	}
}
