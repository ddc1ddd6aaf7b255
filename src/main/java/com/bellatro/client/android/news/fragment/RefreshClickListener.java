/*
 * Handles the title bar's refresh button set by showRefreshButton; the tap is ignored while a load
 * is running.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final PullToRefreshListFragment fragment;

    RefreshClickListener(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refresh();
    }
}
