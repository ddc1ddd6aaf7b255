/*
 * Records the list's scroll state for the fragment, loads the next page when scrolling stops near
 * the end, and forwards both callbacks to the fragment's scrollListener if one is set.
 */
package com.bellatro.client.android.news.fragment;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    private int lastVisibleItem;

    final PullToRefreshListFragment fragment;

    ListScrollListener(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible row, kept for onScrollStateChanged.
        lastVisibleItem = firstVisibleItem+visibleItemCount;
        if (fragment.hasScrollListener) {
            fragment.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        fragment.scrollState = scrollState;

        // 滚动到底部，触发自动加载
        if (fragment.isFooterEnabled() && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !fragment.isEnd() && lastVisibleItem >= view.getCount() - 3)) {
            fragment.loadMore();
        }

        if (fragment.hasScrollListener) {
            fragment.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
