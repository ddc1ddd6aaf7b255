/*
 * Base for paged list screens: subclasses implement loadData(refresh) and report back through
 * onLoadFinished or onLoadFailed. This class keeps the page counter, a loading flag that blocks
 * overlapping loads, the list footer and the pull-to-refresh setup. UI changes after a load are
 * posted to the main-thread handler as small runnables. onResume starts an automatic first load
 * when the adapter is set but empty.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.http.ResponseException;
import com.bellatro.util.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 列表页面基类，提供下拉刷新、分页加载及空数据提示等功能
 * 
 */
public abstract class AbstractListActivity extends AbstractBaseActivity {

	boolean hasExternalScrollListener;
	AbsListView.OnScrollListener externalScrollListener;
	public PtrClassicFrameLayout refreshLayout;
	ListView listView;
	int page;
	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	int failCount = 0;
	private boolean loading;
	boolean lastPage;
	View footerView;
	View emptyView;
	ListAdapter adapter;

	public final View.OnClickListener refreshClickListener = new ListClickListener(this);

	/**
	 * Storing a non-null listener reinstalls the internal scroll listener on the list; passing
	 * null only clears the stored one.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener externalScrollListener) {
		this.externalScrollListener = externalScrollListener;
		this.hasExternalScrollListener = null != this.externalScrollListener;

		if (this.hasExternalScrollListener) {
			listView.setOnScrollListener(this.internalScrollListener);
		}
	}

	private final AbsListView.OnScrollListener internalScrollListener = new ListScrollListener(this);

	public ListAdapter getAdapter() {
		return adapter;
	}

	public ListView getListView() {
		return listView;
	}

	public int nextPage(boolean start) {
		// start resets the counter, so nextPage(true) returns 1 and following nextPage(false)
		// calls return 2, 3 and so on; onLoadFailed undoes one step.
		page = start ? 0 : page;
		return ++page;
	}

	public int getPage() {
		return page;
	}

	protected boolean hasFooter() {
		return true;
	}

	/**
	 * 用来控制是否使用下拉刷新布局(PtrClassicFrameLayout),如果true则使用下拉刷新,否则直接使用ListView。
	 * 默认为true
	 * 
	 * @return
	 */
	protected boolean usePullToRefresh() {
		return true;
	}

	/**
	 * 用来控制当滑动到ListView的最底部时是否需要显示更多加载的按钮。
	 * 
	 * @return
	 */
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	protected boolean shouldAutoLoad() {
		return true;
	}

	protected View createEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.listview_empty, null);
		if (view instanceof TextView) {
			((TextView) view).setText(getEmptyText());
		}
		return view;
	}

	protected String getEmptyText() {
		return getString(R.string.text_list_empty);
	}

	protected boolean shouldShowEmptyView() {
		return true;
	}

	public final int getScrollState() {
		return scrollState;
	}

	/**
	 * 返回是暂无数据时是否显示提示布局。
	 * 
	 * @return
	 */
	protected boolean isEmptyHintEnabled() {
		return true;
	}

	/**
	 * 返回是否显示覆盖层（正在加载、网络加载异常页面等）
	 * 
	 * @return
	 */
	protected boolean isOverlayEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshLayout = findViewById(R.id.ptr_frame);
		listView = findViewById(R.id.list);
		listView.setOnScrollListener(internalScrollListener);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footerView.setOnClickListener(new ListLoadMoreClickListener(this));
		//判断是否添加下拉刷新
		if (!this.usePullToRefresh()) {
			// Without pull-to-refresh, the ListView is moved out of the refresh frame into the
			// frame's parent, and the frame is dropped from the layout.
			ViewGroup parent = (ViewGroup) refreshLayout.getParent();
			if (parent != null) {
				parent.removeView(refreshLayout);
				refreshLayout.removeView(listView);
				parent.addView(listView);
			}
		}
		// With pull-to-refresh on, a layout lacking ptr_frame skips this setup.
		if (null != refreshLayout && this.usePullToRefresh()) {
			refreshLayout.setLastUpdateTimeRelateObject(this);
			refreshLayout.setPtrHandler(new PullRefreshHandler(this));
			refreshLayout.setResistance(1.7f);
			refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
			refreshLayout.setDurationToClose(100);
			refreshLayout.setDurationToCloseHeader(500);
			// setPullToRefresh(false) makes the refresh start on release rather than while still
			// pulling.
			refreshLayout.setPullToRefresh(false);
			refreshLayout.setKeepHeaderWhenRefresh(true);
		}
	}

    public abstract void loadData(boolean refresh);

	@Override
	protected void onResume() {
		if (listView.getVisibility() != View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		// A null adapter skips the automatic load, so subclasses set one during the init hooks for
		// the first page to load by itself.
		if (null != getAdapter() && getAdapter().isEmpty() && false == loading && shouldAutoLoad()) {
			if (usePullToRefresh()) {
				refreshLayout.postDelayed(new PtrAutoRefreshRunnable(this), 100);
			} else {
				showEmptyView();
			}
		}
		super.onResume();
	}

	public final synchronized void startLoading(boolean refresh) {
		loading = true; // 在一开始就设重为True,防止快速点击时滚动列表多次触发加载机制。
		// The loading UI change is posted to the handler, so this can be called off the main
		// thread.
		handler.post(new ListShowLoadingRunnable(this, refresh));
	}

	public void refresh() {
		if (false == isLoading()) {
			loading = true; // 在一开始就设重为True,防止快速点击时滚动列表多次触发加载机制。
			loadData(true);
		}
	}

	public final void showEmptyView() {
		if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == getScrollState()) {
			// The view is shown after 250 ms, and only while the list is not scrolling.
			handler.postDelayed(new ListRefreshRunnable(this), 250);
		}
	}

	public final boolean isAdapterEmpty() {
		// A missing adapter counts as empty.
		return null == adapter || adapter.isEmpty();
	}

	public synchronized void onLoadFinished(boolean refresh, final boolean lastPage) {
		this.loading = false;
		this.lastPage = lastPage;
		handler.post(new ListUpdateRunnable(this, refresh));
	}

	public synchronized void onLoadFailed(Exception e) {
		this.loading = false;
		// Undoes the increment from nextPage so a retry asks for the same page again. A failed
		// first page drops the count to 0, which the retry check below tests.
		this.page--;
		handler.post(new ListFooterRunnable(this));//加载失败后隐藏loading框
		getLoadingHelper().dismissDialog();//加载失败后隐藏error框
		if (e instanceof ResponseException && this.page <= 0 && this.failCount < 3) {
			handler.post(new ListRetryRunnable(this));
		}
		// The error is shown to the user only once failCount reaches 3; below that it is only
		// logged.
		if (this.failCount >= 3) {
			getLoadingHelper().handleError(e);
		} else {
			Logger.logException(e);
		}
	}

	public void loadMore() {
		if (false == isLoading()) {
			loading = true; // 在一开始就设重为True,防止快速点击时滚动列表多次触发加载机制。
			loadData(false);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public boolean isFirstPage() {
		// Page 1 is the first page because nextPage(true) returns 1.
		return 1 == this.page;
	}

	public final void showRefreshButton() {
		if (null != getTitleBar().navRightLayout) {
			getTitleBar().navRightLayout.setVisibility(View.VISIBLE);
			getTitleBar().navRightButton.setVisibility(View.VISIBLE);
			getTitleBar().navRightButton.setImageResource(R.drawable.nav_control_refresh);
			getTitleBar().navRightButton.setOnClickListener(refreshClickListener);
			if (null != getTitleBar().navRightText) {
				getTitleBar().navRightText.setVisibility(View.GONE);
			}
		}
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// The footer is added only once and starts hidden. It goes in before setAdapter, which
		// older Android versions require for footers.
		if (hasFooter() && 0 == this.listView.getFooterViewsCount()) {
			this.listView.addFooterView(this.footerView);
			this.footerView.setVisibility(View.GONE);
		}
		this.listView.setAdapter(adapter);
	}
}
