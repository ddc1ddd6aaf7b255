/*
 * Connects the pull layout to BaseListFragment. A pull is allowed only when the library's default
 * check reports the content can be pulled down, that is, when it is scrolled to the top.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class PullRefreshHandler implements PtrHandler {
	final BaseListFragment fragment;

	PullRefreshHandler(BaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// A pull calls refresh(), like the reload button and RefreshRunnable.
		fragment.refresh();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
						   View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}
}
