/*
 * Connects the pull-to-refresh frame to the list activity. A completed pull starts the activity's
 * refresh, and the library's default check allows a pull only when the content is scrolled to its
 * top.
 */
package com.bellatro.client.android.news;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class PullRefreshHandler implements PtrHandler {
    final AbstractListActivity activity;

    PullRefreshHandler(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        activity.refresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
