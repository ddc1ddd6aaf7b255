/*
 * Resets the footer or the pull animation after a load. Past the first page with a footer, it
 * hides the spinner and shows the click-to-load-more text. Otherwise it ends the pull refresh if
 * it is still running.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

class ShowLoadMoreRunnable implements Runnable {
	final BaseListFragment fragment;

	ShowLoadMoreRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		/*
		 * 显示加载更多
		 */
		if (fragment.pageIndex > 0 && fragment.shouldShowFooter()) {
			if (fragment.shouldShowFooter()) {
				fragment.footerView.findViewById(R.id.loading_bar).setVisibility(
						View.GONE);
				TextView textView = (TextView) fragment.footerView.findViewById(R.id.ask_for_more);
				textView.setText(R.string.text_click_load_more);
			}
		} else {
			// Reached on the first page or when no footer is used.
			if (fragment.usePullToRefresh() && fragment.refreshLayout.isRefreshing()) {
				fragment.refreshLayout.refreshComplete();
			}
		}

	}
}
