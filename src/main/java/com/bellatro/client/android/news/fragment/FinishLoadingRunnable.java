/*
 * Runs on the main thread after onLoadError to undo the loading UI, either in the footer or in the
 * pull-to-refresh header.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

class FinishLoadingRunnable implements Runnable {
    final PullToRefreshListFragment fragment;

    FinishLoadingRunnable(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // onLoadError has already decremented page, so a failed page 2 leaves 1 here and takes the
        // footer branch, while a failed page 1 leaves 0 and stops the header.
        if(fragment.page>0 && fragment.isFooterEnabled()){
            // 改变底部"正在加载"文字
            if(fragment.isFooterEnabled()){
                fragment.footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                ((TextView) fragment.footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
            }
        }else{
            if (fragment.isPullToRefreshEnabled() && fragment.ptrFrame.isRefreshing()) {
                // 停止下拉刷新动画
                fragment.ptrFrame.refreshComplete();
            }
        }
    }
}
