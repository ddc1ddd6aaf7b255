/*
 * Connects the pull-to-refresh frame to the list fragment: a pull starts the fragment's refresh,
 * and the library's default check allows a pull only when the content cannot scroll further up.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class ListPullRefreshHandler implements PtrHandler {
    final PullToRefreshListFragment fragment;

    ListPullRefreshHandler(PullToRefreshListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        fragment.refresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
