/*
 * Base for list screens that load pages of data. Subclasses implement loadData(refresh) and report
 * back with finishLoading or onLoadError, which post their view changes to the activity's handler
 * as the small runnables of this package. refresh and loadMore set the loading flag before calling
 * loadData, and a second call is ignored until finishLoading or onLoadError clears it. nextPage
 * resets the page counter on a refresh. Protected boolean hooks let subclasses switch off the
 * footer, pull-to-refresh, empty view, auto load, scroll to top, preload and loading dialog, all
 * of which are on by default.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.ui.LoadingHelper;
import com.bellatro.http.ResponseException;
import com.bellatro.util.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 支持下拉刷新的ListFragment基类
 */
public abstract class PullToRefreshListFragment extends BaseFragment  {
    /**
     * Retries after a failed first page stop after this many; from then on, errors go to the
     * loading helper instead of the log.
     */
    private static final int RETRY_COUNT_MAX = 3;
    public final View.OnClickListener refreshClickListener = new RefreshClickListener(this);
    /**
     * Set by refresh, loadMore and showLoading and cleared by finishLoading and onLoadError; while
     * it is set, refresh and loadMore do nothing.
     */
    private boolean loading;
    /**
     * Installed on the list in onCreateView; it forwards to scrollListener when one is set.
     */
    private final AbsListView.OnScrollListener internalScrollListener = new ListScrollListener(this);
    ListAdapter adapter;
    ListView listView;
    public PtrClassicFrameLayout ptrFrame;
    View emptyView;
    /**
     * Last requested page, counted from 1; it is 0 before any load or after a failed first page.
     */
    int page;
    /**
     * Set by finishLoading; true means the last page has been reached.
     */
    boolean end;
    View footerView;
    /**
     * 滚动事件句柄
     */
    AbsListView.OnScrollListener scrollListener;
    /**
     * 标识滚动事件句柄是否已注册
     */
    boolean hasScrollListener;
    /**
     * 滚动状态变量
     */
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * 重试计数器
     */
    int retryCount = 0;

    /**
     * 设置列表滚动句柄
     */
    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        hasScrollListener = scrollListener != null;
        if (hasScrollListener) {
            listView.setOnScrollListener(internalScrollListener);
        }
    }

    /**
     * 获取适配器
     */
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * 获取列表对象
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * 返回下一页页码
     */
    public int nextPage(boolean refresh) {
        // Example: nextPage(true) returns 1, and then nextPage(false) returns 2 and 3.
        if (refresh) {
            page = 0;
        }
        page += 1;
        return page;
    }

    /**
     * 返回当前页码
     */
    public int getPage() {
        return page;
    }

    protected boolean isFooterEnabled() {
        return true;
    }

    /**
     * 是否启用下拉刷新
     */
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    /**
     * Adapter无数据时是否显示空页面
     */
    protected boolean shouldShowEmptyView() {
        return true;
    }

    /**
     * 是否自动加载
     */
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * Adapter无数据时获取空页面对象
     */
    protected View createEmptyView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.listview_empty, null);
        if (view instanceof TextView) {
            ((TextView) view).setText(getEmptyText());
        }
        return view;
    }

    /**
     * Adapter无数据时显示的文字
     */
    protected String getEmptyText() {
        return getString(R.string.text_list_empty);
    }

    /**
     * 是否支持加载数据后自动滚动到列表顶部
     */
    protected boolean isScrollToTopEnabled() {
        return true;
    }

    public final int getScrollState() {
        return scrollState;
    }

    /**
     * 是否支持提前加载
     */
    protected boolean isPreloadEnabled() {
        return true;
    }

    /**
     * 是否显示加载中对话框
     */
    protected boolean isLoadingToastEnabled() {
        return true;
    }

    /**
     * Only fields change here; the views are updated later by LoadResultRunnable on the handler's
     * thread.
     */
    public synchronized void finishLoading(boolean refresh, boolean end) {
        loading = false;
        this.end = end;
        handler.post(new LoadResultRunnable(this, refresh));
    }

    public synchronized void onLoadError(Exception e) {
        // 出错后维持在加载前一个状态
        loading = false;
        // Rolls the page back so the next request asks for the same page again; a failed first
        // page leaves 0.
        page--;
        handler.post(new FinishLoadingRunnable(this));
        final LoadingHelper helper = getLoadingHelper();
        helper.dismissDialog();

        // 利用重试机制提高成功率
        if (e instanceof ResponseException && page <= 0 && retryCount < RETRY_COUNT_MAX) {
            handler.post(new RetryLoadRunnable(this));
        }

        if (retryCount >= RETRY_COUNT_MAX) {
            helper.handleError(e);
        } else {
            Logger.logException(e);
        }
    }

    public int getLayoutResId() {
        return R.layout.pull_to_refresh_listview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are found before super.onCreateView, which injects into rootView and returns
        // it.
        rootView = inflater.inflate(getLayoutResId(), null);
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnScrollListener(internalScrollListener);

        footerView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        footerView.setOnClickListener(new FooterClickListener(this));
        // Without pull-to-refresh, the list is taken out of the frame and put in the frame's place
        // in its parent.
        if(!isPullToRefreshEnabled()){
            ViewGroup layout = (ViewGroup) ptrFrame.getParent();
            if(layout!=null){
                layout.removeView(ptrFrame);
                ptrFrame.removeView(listView);
                layout.addView(listView);
            }
        }
        // 初始化下拉刷新框架
        if (ptrFrame != null && isPullToRefreshEnabled()) {
            ptrFrame.setLastUpdateTimeRelateObject(this);
            ptrFrame.setPtrHandler(new ListPullRefreshHandler(this));
            ptrFrame.setResistance(1.7f);
            ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrFrame.setDurationToClose(100);
            ptrFrame.setDurationToCloseHeader(500);
            ptrFrame.setPullToRefresh(false);
            ptrFrame.setKeepHeaderWhenRefresh(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 显示列表容器
        if (listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
        // 自动刷新
        if (getAdapter() != null && getAdapter().isEmpty() && !loading && shouldAutoLoad()) {
            if (isPullToRefreshEnabled()) {
                // Delayed 100 ms through the frame's own queue; without pull-to-refresh,
                // refreshDelayed waits 250 ms instead.
                ptrFrame.postDelayed(new AutoRefreshRunnable(this), 100);
            } else {
                refreshDelayed();
            }
        }
        super.onResume();
    }

    /**
     * 显示正在加载动画
     */
    public final synchronized void showLoading(boolean refresh) {
        loading = true;
        handler.post(new ListShowLoadingRunnable(this, refresh));
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        if (!isLoading()) {
            loading = true;
            loadData(true);
        }
    }

    /**
     * 延时刷新数据
     */
    public final void refreshDelayed() {
        // No delayed refresh is scheduled while the list is being scrolled or flung.
        if (getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            handler.postDelayed(new DelayedRefreshRunnable(this), 250);
        }
    }

    /**
     * 判断Adapter是否为空
     */
    public final boolean isAdapterEmpty() {
        // Unlike getAdapter().isEmpty(), this is also true before any adapter is set.
        return this.adapter == null || this.adapter.isEmpty();
    }

    /**
     * 加载下一页数据
     */
    public void loadMore() {
        if (!isLoading()) {
            loading = true;
            loadData(false);
        }
    }

    /**
     * 加载数据
     */
    public abstract void loadData(boolean refresh);

    /**
     * 是否加载中
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * 是否已加载到最后一页
     */
    public boolean isEnd() {
        return end;
    }

    /**
     * 是否第一页
     */
    public boolean isFirstPage() {
        // True only after the first page has been requested, or after a failed page 2 rolled back
        // to 1.
        return page == 1;
    }

    /**
     * 显示刷新按钮
     */
    public final void showRefreshButton() {
        // Does nothing when the title bar has no right-hand layout.
        if (getTitleBar().navRightLayout != null) {
            getTitleBar().navRightLayout.setVisibility(View.VISIBLE);
            getTitleBar().navRightButton.setVisibility(View.VISIBLE);
            getTitleBar().navRightButton.setImageResource(R.drawable.nav_control_refresh);
            getTitleBar().navRightButton.setOnClickListener(refreshClickListener);
            if (getTitleBar().navRightText != null) {
                getTitleBar().navRightText.setVisibility(View.GONE);
            }
        }
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;

        // The footer is added once and stays hidden until LoadResultRunnable shows it after a
        // refresh; it is added before setAdapter, which older ListView versions require.
        if (isFooterEnabled() && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
    }
}
