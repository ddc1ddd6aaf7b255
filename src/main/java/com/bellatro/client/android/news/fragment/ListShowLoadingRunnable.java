/*
 * Shows the loading state on the main thread before a load. For a refresh it scrolls to the top,
 * removes the empty view and starts the pull-to-refresh header or the loading dialog. For a next
 * page it shows the footer's spinner and loading text.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

class ListShowLoadingRunnable implements Runnable {
    final PullToRefreshListFragment fragment;
    final boolean refresh;

    ListShowLoadingRunnable(PullToRefreshListFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        if (refresh) {
            if (fragment.isScrollToTopEnabled()) {
                fragment.listView.setSelection(0);
            }
            //隐藏无数据页面
            if (fragment.emptyView != null && !fragment.isPullToRefreshEnabled()) {
                ((ViewGroup) fragment.getListView().getParent()).removeView(fragment.emptyView);
                fragment.getListView().setEmptyView(null);
            }
            // 显示正在加载动画
            if (fragment.isPullToRefreshEnabled()) {
                if (!fragment.ptrFrame.isRefreshing()) {
                    fragment.ptrFrame.autoRefresh();
                }
            } else {
                if (fragment.isLoadingToastEnabled()) {
                    fragment.getLoadingHelper().showLoading(R.string.text_loading);
                }
            }
        } else {
            fragment.footerView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
            ((TextView) fragment.footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
        }
    }
}
