/*
 * Applies the end of a load to the list's views in a fixed order. It hides the loading indicator,
 * sets the footer according to isEmptyResult, drops the footer once noMoreData is set, swaps the
 * empty view and the grid, and may call loadMore to fill the page. It reads noMoreData and
 * retryCount from the fragment, so both must be set before this runs.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

class UpdateViewRunnable implements Runnable {
	final BaseListFragment fragment;
	final boolean isEmptyResult;

	UpdateViewRunnable(BaseListFragment fragment, boolean isEmptyResult) {
		this.fragment = fragment;
		this.isEmptyResult = isEmptyResult;
	}

	@Override
	public void run() {
		fragment.getLoadingHelper().hideLoading();
		if (isEmptyResult) {
			fragment.gridView.setSelection(0);
			if (fragment.usePullToRefresh()) {
				if (fragment.refreshLayout.isRefreshing()) {
					fragment.refreshLayout.refreshComplete();
				}
			}

			// The footer is re-added only when the list has none and more data exists.
			if (fragment.shouldShowFooter()) {
				if (fragment.footerView.getVisibility() == View.GONE)
					fragment.footerView.setVisibility(View.VISIBLE);
				// 如果无footer view且还有更多数据
				if (fragment.gridView.getFooterViewCount() == 0 && !fragment.noMoreData)
					fragment.gridView.addFooterView(fragment.footerView, null, true);
			}

		} else {
			if (fragment.shouldShowFooter()) {
				fragment.footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
				TextView textView = (TextView) fragment.footerView.findViewById(R.id.ask_for_more);
				textView.setText(R.string.text_click_load_more);
			}
		}

		// Removing the footer once there is no more data means a tap on it can no longer start a
		// load.
		if (fragment.noMoreData && fragment.shouldShowFooter() && fragment.gridView.getFooterViewCount() > 0) {
            fragment.gridView.removeFooterView(fragment.footerView);
		}

		// The empty view is shown only when isEmptyResult and noMoreData are both set, the adapter
		// is null or has no rows, and empty views are enabled. It is created once and then reused.
		if (isEmptyResult && fragment.noMoreData && (fragment.getAdapter() == null || fragment.getAdapter().getCount() <= 0)
				&& fragment.isEmptyViewEnabled()) {
			if (fragment.gridView.getEmptyView() == null) {
				if (fragment.emptyView == null)
					fragment.emptyView = fragment.createEmptyView();
				if (fragment.usePullToRefresh()) {
					// In pull mode the empty view replaces the grid as the refresh layout's
					// content, so pulling still works on an empty page. Removing emptyView before
					// adding it prevents adding a view that already has a parent, which throws
					// IllegalStateException.
					fragment.refreshLayout.removeView(fragment.getGridView());
					fragment.refreshLayout.removeView(fragment.emptyView);
					fragment.refreshLayout.addView(fragment.emptyView);
					fragment.refreshLayout.setContentView(fragment.emptyView);
					fragment.emptyView.setVisibility(View.VISIBLE);
					fragment.getGridView().setEmptyView(null);
				} else {
					ViewGroup group = (ViewGroup) fragment.getGridView().getParent();
					group.addView(fragment.emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
					fragment.getGridView().setEmptyView(fragment.emptyView);
				}
			}
		} else {
			// 如果当前内容视图为空视图
			if (fragment.usePullToRefresh() && fragment.refreshLayout.getContentView() == fragment.emptyView) {
				// The grid is put back as the content only once the adapter has rows.
				if (!fragment.getAdapter().isEmpty()) {
					fragment.refreshLayout.removeView(fragment.getGridView());
					fragment.refreshLayout.removeView(fragment.emptyView);
					fragment.refreshLayout.addView(fragment.getGridView());
					fragment.refreshLayout.setContentView(fragment.getGridView());
				}
			}
		}


		// 如果总的数量不足一页，自动加载更多以填充页面
		if (isEmptyResult && !fragment.noMoreData && fragment.gridAdapter != null
				&& fragment.gridAdapter.getCount() < 10 && fragment.isLoadMoreEnabled()
				&& fragment.shouldShowFooter() && fragment.retryCount == 0) {
			// Example: 6 rows, more data, and retryCount 0 leads to another loadMore. Once
			// RetryRunnable has raised retryCount above 0, this fill is skipped.
			fragment.loadMore();
		}
	}
}
