/*
 * The base for paged list screens shown in a grid with headers and a footer, optionally inside a
 * pull-to-refresh frame. Subclasses implement loadData, which is entered through refresh (first
 * page) or loadMore (next page). Both set the loading flag, so a repeat call is ignored until
 * onDataLoaded or onLoadError clears it. nextPage keeps the page counter, and onLoadError steps it
 * back so a retry asks for the same page. View updates after a load are posted to the handler as
 * runnables.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.widget.GridViewWithHeaderAndFooter;
import com.bellatro.http.ResponseException;
import com.bellatro.util.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public abstract class BaseListFragment extends BaseFragment {

	protected PtrClassicFrameLayout refreshLayout;

	protected View footerView;

	/**
	 * The adapter last passed to setAdapter; while it is null, isAdapterEmpty reports empty.
	 */
	ListAdapter adapter;

	GridViewWithHeaderAndFooter gridView;

	View emptyView;

	AbsListView.OnScrollListener scrollListener;

	boolean hasScrollListener;

	/**
	 * Set by refresh, loadMore and startLoading, and cleared by onDataLoaded and onLoadError.
	 * refresh and loadMore do nothing while it is true.
	 */
	private boolean loading;

	private View.OnClickListener navClickListener = new ReloadClickListener(this);
	
	/**
	 * Only a non-null listener re-attaches the internal scroll listener. Passing null clears the
	 * stored listener but leaves the internal one on the grid.
	 */
	public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
		hasScrollListener = scrollListener != null;
		if (hasScrollListener) {
			gridView.setOnScrollListener(internalScrollListener);
		}
	}
	
	public ListAdapter getAdapter() {
		return adapter;
	}

	public GridView getGridView() {
		return gridView;
	}

	boolean noMoreData;

	/**
	 * The last page number handed out by nextPage; 0 before any request.
	 */
	int pageIndex;

	/**
	 * Returns the page to request. fromFirst resets the counter so the result is 1; otherwise the
	 * result is one past the last page, e.g. 3 after pages 1 and 2.
	 */
	public int nextPage(boolean fromFirst) {
		if (fromFirst) {
			pageIndex = 0;
		}
		return ++pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	protected boolean shouldShowFooter() {
		return true;
	}

	protected boolean usePullToRefresh() {
		return true;
	}

	protected boolean isEmptyViewEnabled() {
		return true;
	}

	protected View createEmptyView() {
		final View root = getActivity().getLayoutInflater().inflate(R.layout.listview_empty, null);
		if (root instanceof TextView) {
			((TextView) root).setText(getEmptyText());
		}
		return root;
	}

	protected String getEmptyText() {
		return getString(R.string.text_list_empty);
	}

	public final int getScrollState() {
		return scrollState;
	}

	protected boolean isLoadMoreEnabled() {
		return true;
	}

	protected boolean isAutoLoadEnabled() {
		return true;
	}

	public abstract void loadData(boolean fromFirst);

	/**
	 * The view update is posted to the handler rather than done here.
	 */
	public synchronized void onDataLoaded(final boolean isEmptyResult, final boolean isNoMoreData) {
		this.loading = false;
		this.noMoreData = isNoMoreData;
		handler.post(new UpdateViewRunnable(this, isEmptyResult));
	}

	public synchronized void onLoadError(Exception e) {
		this.loading = false;
		pageIndex--; // 下次重试时显示的页码还是当前页码
		this.handler.post(new ShowLoadMoreRunnable(this));
		getLoadingHelper().hideLoading();
		// Example: the first page fails and pageIndex drops from 1 to 0. A ResponseException then
		// posts a retry while retryCount is below 3.
		if (e instanceof ResponseException && pageIndex <= 0 && retryCount < 3) { // 第一次请求出错时自动重新加载
			this.handler.post(new RetryRunnable(this));
		}
		// The error reaches the user only once retryCount is 3 or more; before that it is only
		// logged.
		if (retryCount >= 3) {
			getLoadingHelper().showError(e);
		} else {
			Logger.logException(e);
		}
	}

	/**
	 * Starts idle; refreshDelayed schedules only while it is idle.
	 */
	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private final AbsListView.OnScrollListener internalScrollListener = new ScrollListener(this);

	/**
	 * The count of retries, checked against 3 in onLoadError.
	 */
	int retryCount = 0;

	public int getLayoutId() {
		return R.layout.pull_to_refresh_gridview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Inflated without a parent. The method returns the base class's onCreateView result
		// rather than rootView.
		rootView = inflater.inflate(getLayoutId(), null);

		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);

		gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridview);

		gridView.setOnScrollListener(internalScrollListener);

		footerView = inflater.inflate(R.layout.listview_footer, null);
		// The footer is created here but added to the grid only in setAdapter.
		footerView.setOnClickListener(new LoadMoreClickListener(this));

		// Without pull-to-refresh, the grid is taken out of the refresh frame and put into the
		// frame's parent in the frame's place.
		if (!usePullToRefresh()) {
			final ViewGroup parent = (ViewGroup) refreshLayout.getParent();
			if (parent != null) {
				parent.removeView(refreshLayout);
				refreshLayout.removeView(gridView);
				parent.addView(gridView);
			}
		}

		// Pull header tuning: 1.7 drag resistance, refresh after a pull of 1.2 times the header
		// height, 100 ms and 500 ms close animations, refresh on release rather than on reaching
		// the threshold, and the header kept while refreshing.
		if (refreshLayout != null && usePullToRefresh()) {

			refreshLayout.setLastUpdateTimeRelateObject(this);
			refreshLayout.setPtrHandler(new PullRefreshHandler(this));
			refreshLayout.setResistance(1.7f);
			refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
			refreshLayout.setDurationToClose(100);
			refreshLayout.setDurationToCloseHeader(500);
			refreshLayout.setPullToRefresh(false);
			refreshLayout.setKeepHeaderWhenRefresh(true);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		if (gridView.getVisibility() != View.VISIBLE)
			gridView.setVisibility(View.VISIBLE);

		// An empty adapter with no load running starts a refresh, after 100 ms through the pull
		// header or else through refreshDelayed.
		if (getAdapter() != null && getAdapter().isEmpty() && !loading) {
			if (usePullToRefresh()) {
				refreshLayout.postDelayed(new StartRefreshRunnable(this), 100L);
			} else {
				refreshDelayed();
			}
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Marks a load as running and posts the loading indicator. Unlike refresh and loadMore, it
	 * does not check the flag first.
	 */
	public final synchronized void startLoading(boolean refresh) {
		this.loading = true;
		this.handler.post(new ShowLoadingRunnable(this, refresh));
	}

	public void refresh() {
		if (!isLoading()) {
			this.loading = true;
			this.loadData(true);
		}
	}

	/**
	 * Schedules only when the grid is idle; a call made during a scroll is dropped, not deferred.
	 */
	public final void refreshDelayed() {
		if (getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			handler.postDelayed(new RefreshRunnable(this), 250L);
		}
	}

	public final boolean isAdapterEmpty() {
		return adapter == null || adapter.isEmpty();
	}

	public void loadMore() {
		if (!isLoading()) {
			this.loading = true;
			this.loadData(false);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isNoMoreData() {
		return noMoreData;
	}

	/**
	 * True right after a refresh request, since nextPage(true) sets pageIndex to 1.
	 */
	public boolean isFirstPage() {
		return pageIndex == 1;
	}

	/**
	 * Acts only if the title bar has its title row. The right nav image becomes a refresh button
	 * wired to navClickListener, and the right nav view is hidden.
	 */
	public final void showIndustryTab() {
		if (getTitleBar().titleLayout != null) {
			getTitleBar().titleLayout.setVisibility(View.VISIBLE);
			getTitleBar().navRightImage.setVisibility(View.VISIBLE);
			getTitleBar().navRightImage.setImageResource(R.drawable.nav_control_refresh);
			getTitleBar().navRightImage.setOnClickListener(navClickListener);
			if (getTitleBar().navRightView != null) {
				getTitleBar().navRightView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The footer is added once, before the grid gets its adapter, and starts hidden. Later calls
	 * only swap the adapter.
	 */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (shouldShowFooter() && gridView.getFooterViewCount() == 0) {
			gridView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
		}
		gridView.setAdapter(adapter);
	}

	public GridViewWithHeaderAndFooter getHeaderGridView() {
		return gridView;
	}

}
