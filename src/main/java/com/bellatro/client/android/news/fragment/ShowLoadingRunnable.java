/*
 * Shows the loading state for a refresh or a load-more. A refresh scrolls to the top, detaches the
 * empty view when pull mode is off, and starts the pull animation or a loading indicator. A
 * load-more shows the spinner and loading text in the footer.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

class ShowLoadingRunnable implements Runnable {
	final BaseListFragment fragment;
	final boolean isRefreshing;

	ShowLoadingRunnable(BaseListFragment fragment, boolean isRefreshing) {
		this.fragment = fragment;
		this.isRefreshing = isRefreshing;
	}

	@Override
	public void run() {
		if (isRefreshing) {
			fragment.gridView.setSelection(0);
			// 如果使用空视图占位符
			if (fragment.emptyView != null && !fragment.usePullToRefresh()) {
				ViewGroup group = (ViewGroup) fragment.getGridView().getParent();
				group.removeView(fragment.emptyView);
				fragment.getGridView().setEmptyView(null);
			}
			if (fragment.usePullToRefresh()) {
				if (!fragment.refreshLayout.isRefreshing()) {
					// The guard stops an already running pull refresh from being restarted.
					fragment.refreshLayout.autoRefresh();
				}
			} else {
				if (fragment.isAutoLoadEnabled()) {
					// Without pull mode, the indicator is shown only when auto-load is enabled.
					fragment.getLoadingHelper().showLoading(R.string.text_loading);
				}
			}
		} else {
			fragment.footerView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			TextView textView = (TextView) fragment.footerView.findViewById(R.id.ask_for_more);
			textView.setText(R.string.text_loading);
		}

	}
}
