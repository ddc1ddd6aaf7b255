/*
 * Prepares the list screen's loading indicator before a load. For a refresh it may scroll to the
 * top, and it removes the static empty view when pull-to-refresh is off. It then starts the pull
 * animation or shows the loading overlay. For load-more it puts the footer into its loading state.
 */
package com.bellatro.client.android.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Runnable which shows the loading state before a load. */
class ListShowLoadingRunnable implements Runnable {
	final AbstractListActivity activity;

	/**
	 * True for a full refresh, false for loading the next page.
	 */
	final boolean refreshing;

	ListShowLoadingRunnable(AbstractListActivity activity,
			boolean refreshing) {
		this.activity = activity;
		this.refreshing = refreshing;
	}

	@Override
	public void run() {
		if (refreshing) {
            // 刷新, 回到0
            if (activity.shouldShowEmptyView()) {
                // Scrolls to row 0 only when shouldShowEmptyView returns true.
                activity.listView.setSelection(0);
            }

            // Only without pull-to-refresh is the empty view detached from the list's parent and
            // unset, so it stays hidden during the load.
            if (activity.emptyView != null
                    && !activity.usePullToRefresh()) {
                ((ViewGroup) activity.getListView()
                        .getParent()).removeView(activity.emptyView);
                activity
                        .getListView()
                        .setEmptyView(null);
            }

            if (activity.usePullToRefresh()) {
                // The check avoids a second autoRefresh when a pull gesture already started this
                // refresh.
                if (!activity.refreshLayout.isRefreshing()) {
                    activity.refreshLayout.autoRefresh();
                }
            } else {
                if (activity.isOverlayEnabled()) {
                    // Display loading
                    activity.getLoadingHelper()
                            .showLoading(R.string.text_loading);
                }
            }

		} else {
			// Activate loading footer
			activity.footerView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			((TextView) activity.footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
		}
	}
}
