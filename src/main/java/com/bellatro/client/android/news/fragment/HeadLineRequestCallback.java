package com.bellatro.client.android.news.fragment;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.GuardedCallback;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.util.JsonUtils;

class HeadLineRequestCallback extends GuardedCallback<ApiResponse> {
	final WebsiteListFragment fragment;
	/**
	 * ParseHeadLineRunnable replaces this with the parsed response.
	 */
	HeadLineAdapterBean headLine = new HeadLineAdapterBean();

	HeadLineRequestCallback(WebsiteListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(ApiResponse apiResponse, DataCallback.LoadResult result)
			throws Exception {
		// Parsing and adapter updates are posted to fragment.handler rather than done here. A
		// successful response with an empty data object ends loading with true (no more). A failed
		// response shows its message and ends loading with false.
		if (apiResponse.isSuccess()) {
			if (JsonUtils.isNotEmptyObject(apiResponse.dataObject)) {
				fragment.handler.post(new ParseHeadLineRunnable(this, apiResponse));
			} else {
				fragment.finishLoading(fragment.isRefreshing, true);
			}
		} else {
			fragment.getLoadingHelper().showToast(apiResponse.message);
			fragment.finishLoading(fragment.isRefreshing, false);
		}
	}

	@Override
	public void onError(Exception ex) {
		fragment.onLoadError(ex);
	}
}
