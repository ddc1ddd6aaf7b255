/*
 * Handles one news page response. A success with data posts NewsLoadRunnable to the fragment's
 * handler to parse and add the items. A failure shows the server message and ends loading with
 * more data still allowed. An exception goes to onLoadError, which steps the page counter back.
 */
package com.bellatro.client.android.news.fragment;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.GuardedCallback;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.util.JsonUtils;

class IndustryNewsCallback extends GuardedCallback<ApiResponse> {
    final IndustryNewsFragment fragment;
    /**
     * Starts as an empty bean; NewsLoadRunnable replaces it with the parsed page.
     */
    HeadLineAdapterBean result = new HeadLineAdapterBean();


    IndustryNewsCallback(IndustryNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final ApiResponse response, DataCallback.LoadResult loadType) throws Exception {
        if (response.isSuccess()) {//请求成功时的处理
            // A success with an empty data object (past the last page) ends loading with noMore.
            if (JsonUtils.isNotEmptyObject(response.dataObject)) {
                fragment.handler.post(new NewsLoadRunnable(this, response));
            } else {
                fragment.finishLoading(fragment.refreshing, true);
            }
        } else {
            fragment.getLoadingHelper().showToast(response.message);
            // noMore is false here, so a later loadMore can try again.
            fragment.finishLoading(fragment.refreshing, false);
        }
    }

    @Override
    public void onError(Exception e) {
        fragment.onLoadError(e);
    }
}
