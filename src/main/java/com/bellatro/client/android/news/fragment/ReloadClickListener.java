package com.bellatro.client.android.news.fragment;

import android.view.View;

/**
 * Calls refresh(), the same call that RefreshRunnable and the pull handler make.
 */
class ReloadClickListener implements View.OnClickListener {
	final BaseListFragment fragment;

	ReloadClickListener(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.refresh();
	}
}
