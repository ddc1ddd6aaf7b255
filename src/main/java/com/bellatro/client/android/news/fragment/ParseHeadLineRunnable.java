/*
 * Runs on the fragment's handler after a successful response. It parses the data object into
 * HeadLineAdapterBean, stores the result in the callback, appends its links and ends loading. No
 * more data is reported when the links are null or empty.
 */
package com.bellatro.client.android.news.fragment;

import com.google.gson.Gson;
import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;

class ParseHeadLineRunnable implements Runnable {
	final HeadLineRequestCallback callback;
	final ApiResponse response;

	ParseHeadLineRunnable(HeadLineRequestCallback callback,
			ApiResponse apiResponse) {
		this.callback = callback;
		this.response = apiResponse;
	}

	@Override
	public void run() {
		// Clearing happens before the append, so a refresh replaces the rows while a load-more
		// adds to them.
		if (callback.fragment.isRefreshing)
			callback.fragment.adapter.clearItems();
		callback.headLine = new Gson().fromJson(
				response.dataObject.toString(), HeadLineAdapterBean.class);
		if (callback.headLine.getLinks() != null)
			callback.fragment.adapter
					.addItems(callback.headLine.getLinks());
		callback.fragment.adapter.notifyDataSetChanged();
		callback.fragment.finishLoading(callback.fragment.isRefreshing,
				callback.headLine == null
						|| callback.headLine.getLinks() == null
						|| callback.headLine.getLinks().isEmpty());
	}
}
