/*
 * Settles the list screen after a load finishes. It closes the loading dialog, stops
 * pull-to-refresh or resets the footer, and adds or removes the footer depending on whether the
 * last page was reached. It also swaps between the list and an empty view, and may start the next
 * page early. The refreshing flag tells a first-page reload apart from a load-more call and
 * decides which of these steps run.
 */
package com.bellatro.client.android.news;

import android.view.View;
import com.bellatro.client.android.news.fragment.LoadResultRunnable;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Runnable which updates the footer and the empty view after a load.
 */
class ListUpdateRunnable implements Runnable {
    final AbstractListActivity activity;
    final boolean refreshing;

    ListUpdateRunnable(AbstractListActivity activity, boolean refreshing) {
        this.activity = activity;
        this.refreshing = refreshing;
    }

    @Override
    public void run() {
        activity.getLoadingHelper().dismissDialog();

        if (refreshing) {
            if (activity.usePullToRefresh() && activity.refreshLayout.isRefreshing()) {
                activity.refreshLayout.refreshComplete();
            }

            if (activity.hasFooter()) {
                if (activity.footerView.getVisibility() == View.GONE) {
                    activity.footerView.setVisibility(View.VISIBLE);
                }

                // An earlier last-page load may have removed the footer, so a refresh adds it
                // back, but only when it is absent and more pages remain. Adding it again while
                // present would show two footers.
                if (activity.listView.getFooterViewsCount() == 0
                        && !activity.lastPage) {
                    activity.listView.addFooterView(activity.footerView, null, true);
                }
            }

        } else {
            if (activity.hasFooter()) {
                activity.footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                ((TextView) activity.footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
            }
        }

        // Runs for both kinds of load: once the last page is in, the load-more footer is taken
        // away.
        if (activity.lastPage
                && activity.hasFooter()
                && activity.listView.getFooterViewsCount() > 0) {

            activity.listView.removeFooterView(activity.footerView);
        }

        // The empty view is built and shown only after a refresh that reached the last page with
        // an empty adapter, and only when the screen enables the hint. It is created once and
        // reused after that.
        if (refreshing
                && activity.lastPage
                && activity.getAdapter() != null
                && activity.getAdapter().isEmpty()
                && activity.isEmptyHintEnabled()) {
            if (activity.listView.getEmptyView() == null) {
                if (activity.emptyView == null) {
                    activity.emptyView = activity.createEmptyView();
                }

                // Inside the pull-to-refresh layout, the empty view replaces the list as content.
                // Both are removed first so neither is added twice. Without that layout, the view
                // is added to the list's parent and the list's own empty-view mechanism takes
                // over.
                if (activity.usePullToRefresh()) {
                    activity.refreshLayout.removeView(activity
                            .getListView());
                    activity.refreshLayout.removeView(activity.emptyView);

                    activity.refreshLayout.addView(activity.emptyView);

                    LoadResultRunnable.setContentView(activity.refreshLayout, activity.emptyView);
                    activity.emptyView.setVisibility(View.VISIBLE);

                    activity.getListView().setEmptyView(null);
                } else {
                    ((ViewGroup) activity.getListView().getParent()).addView(activity.emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    // Set list view's empty view
                    activity.getListView().setEmptyView(activity.emptyView);
                }
            }

        } else {
            // 有数据时，用列表替换空视图
            if (activity.usePullToRefresh()
                    && activity.refreshLayout.getContentView() == activity.emptyView
                    && activity.getAdapter() != null
                    && !activity.getAdapter().isEmpty()) {
                // Reverse swap: once the adapter has rows while the empty view is the layout's
                // content, the list is put back as content.
                activity.refreshLayout
                        .removeView(activity.getListView());
                activity.refreshLayout.removeView(activity.emptyView);

                activity.refreshLayout.addView(activity
                        .getListView());
                LoadResultRunnable.setContentView(activity.refreshLayout, activity.getListView());
            }
        }

        // After a refresh that left fewer than 10 rows with more pages to come, the next page is
        // requested at once. For example, 6 rows on the first page triggers loadMore. Any recorded
        // failure stops this early request.
        if (refreshing && !activity.lastPage && activity.adapter != null) {
            // 提前加载数据
            if (activity.adapter.getCount() < 10 && activity.isLoadMoreEnabled() && activity.hasFooter() && activity.failCount == 0) {
                activity.loadMore();
            }
        }
    }
}
