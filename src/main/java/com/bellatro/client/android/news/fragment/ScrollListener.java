package com.bellatro.client.android.news.fragment;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
	final BaseListFragment fragment;
	private int lastVisibleIndex;

	ScrollListener(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is one past the last visible index: first 15 with 5 visible gives 20.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		if (fragment.hasScrollListener) {
			fragment.scrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		fragment.scrollState = scrollState;
		if (fragment.shouldShowFooter() && scrollState == SCROLL_STATE_IDLE) {
			// 检测滚动到底端,自动加载更多结果
			if (!fragment.isNoMoreData()) {
				// Fires within 3 rows of the end: with 22 rows, 20 >= 19 calls loadMore(), the same
				// call the footer click makes. It is checked only when scrolling stops.
				if (lastVisibleIndex >= view.getCount() - 3) {
					fragment.loadMore();
				}
			}
		}

		if (fragment.hasScrollListener) {
			fragment.scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
