/*
 * Ends a loading state on the list screen once a request is done. It touches views, so it has to
 * run on the UI thread.
 */
package com.bellatro.client.android.news;

import android.view.View;
import android.widget.TextView;

/** Runnable which resets the footer to "load more" or finishes pull-to-refresh. */
class ListFooterRunnable implements Runnable {
    final AbstractListActivity activity;

    ListFooterRunnable(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // After a later page, when a footer exists, the footer spinner is hidden and its label
        // reset. Otherwise, on page 0 or below, only the pull-to-refresh indicator is stopped, and
        // only if it is still spinning.
        if (activity.page > 0 && activity.hasFooter()) {
            if (activity.hasFooter()) {
                activity.footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                ((TextView) activity.footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
            }
        } else {
            if (activity.usePullToRefresh()
                    && activity.refreshLayout.isRefreshing()) {
                activity.refreshLayout.refreshComplete();
            }
        }
    }
}
