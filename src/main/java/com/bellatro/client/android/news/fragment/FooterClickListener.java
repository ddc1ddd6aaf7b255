/*
 * Tapping the list footer asks the fragment for the next page; loadMore ignores the tap while a
 * load is running.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final PullToRefreshListFragment fragment;

    FooterClickListener(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadMore();
    }
}
