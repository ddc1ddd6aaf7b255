/*
 * Forwards each click to the owning list activity's loadMore. The clicked view is not used.
 */
package com.bellatro.client.android.news;

import android.view.View;

/** 加载更多点击事件 */
class ListLoadMoreClickListener implements View.OnClickListener {
    final AbstractListActivity activity;

    ListLoadMoreClickListener(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMore();
    }
}
