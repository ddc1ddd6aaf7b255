/*
 * Applies a finished load to the list on the main thread: it dismisses the loading dialog, stops
 * the refresh animation, shows or removes the footer, shows the empty view when a refresh returned
 * nothing, and may start the next page at once. With pull-to-refresh on, the empty view replaces
 * the list as the frame's child and content, and the list is put back once the adapter has items
 * again. Without it, the empty view is added beside the list and set as its empty view.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.util.Logger;

import java.lang.reflect.Field;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class LoadResultRunnable implements Runnable {
    final PullToRefreshListFragment fragment;
    final boolean refresh;

    LoadResultRunnable(PullToRefreshListFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // Not once the page is gone (its screen closed while it loaded): the empty view needs the
        // activity.
        if (fragment.getActivity() == null) {
            return;
        }
        // 隐藏正在加载动画
        fragment.getLoadingHelper().dismissDialog();
        if (refresh) {
            if (fragment.isPullToRefreshEnabled()&&fragment.ptrFrame.isRefreshing()) {
                // 停止下拉刷新动画
                fragment.ptrFrame.refreshComplete();
            }
            if(fragment.isFooterEnabled()){
                // setAdapter added the footer hidden; a refresh result makes it visible.
                if(fragment.footerView.getVisibility()==View.GONE){
                    fragment.footerView.setVisibility(View.VISIBLE);
                }
                // Puts the footer back if an earlier result removed it at the end and this refresh
                // is not at the end.
                if (fragment.listView.getFooterViewsCount() == 0 && !fragment.end) {
                    fragment.listView.addFooterView(fragment.footerView, null, true);
                }
            }
        }else {
            if(fragment.isFooterEnabled()){
                // 改变底部"正在加载"文字
                fragment.footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                ((TextView) fragment.footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
            }
        }

        // At the last page the footer is taken off, so there is nothing left to tap for more.
        if (fragment.end && fragment.isFooterEnabled() && fragment.listView.getFooterViewsCount() > 0) {
            fragment.listView.removeFooterView(fragment.footerView);
        }

        if (refresh && fragment.end && fragment.getAdapter() != null && fragment.getAdapter().isEmpty()
                && fragment.shouldShowEmptyView()) {
            // 显示无数据页面
            if (fragment.listView.getEmptyView() == null) {
                if (fragment.emptyView == null) {
                    fragment.emptyView = fragment.createEmptyView();
                }
                if(fragment.isPullToRefreshEnabled()){
                    fragment.ptrFrame.removeView(fragment.getListView());
                    // The empty view is removed first, so adding it again cannot fail on a view
                    // that already has a parent.
                    fragment.ptrFrame.removeView(fragment.emptyView);
                    fragment.ptrFrame.addView(fragment.emptyView);
                    setContentView(fragment.ptrFrame, fragment.emptyView);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                    fragment.getListView().setEmptyView(null);
                }else{
                    ((ViewGroup) fragment.getListView().getParent()).addView(fragment.emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    fragment.getListView().setEmptyView(fragment.emptyView);
                }
            }
        } else if (fragment.isPullToRefreshEnabled()){
            // Only after the empty view was swapped in and the adapter has rows again.
            if(fragment.ptrFrame.getContentView()==fragment.emptyView && fragment.getAdapter() != null && !fragment.getAdapter().isEmpty()){
                fragment.ptrFrame.removeView(fragment.getListView());
                fragment.ptrFrame.removeView(fragment.emptyView);
                fragment.ptrFrame.addView(fragment.getListView());
                setContentView(fragment.ptrFrame, fragment.getListView());
            }
        }

        // 自动加载更多内容
        if (refresh && !fragment.end && fragment.adapter != null && fragment.adapter.getCount() < 10
                && fragment.isPreloadEnabled()&& fragment.isFooterEnabled() && fragment.retryCount == 0) {
            fragment.loadMore();
        }
    }

    /**
     * PtrFrameLayout picks its content child only when inflated and has no setter, so the swapped-in
     * child is set as its content (mContent) here.
     */
    public static void setContentView(PtrFrameLayout frame, View content) {
        try {
            Field field = PtrFrameLayout.class.getDeclaredField("mContent");
            field.setAccessible(true);
            field.set(frame, content);
        } catch (Exception e) {
            // A failed reflection is only logged, and the frame keeps its old content.
            Logger.logException(e);
        }
    }
}
