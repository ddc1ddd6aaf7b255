/*
 * Applies one news page to the adapter and ends the load; it runs on the fragment's handler.
 */
package com.bellatro.client.android.news.fragment;

import com.google.gson.Gson;
import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.news.adapter.IndustryPagerAdapter;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;

class NewsLoadRunnable implements Runnable {
    final IndustryNewsCallback callback;
    final ApiResponse response;

    NewsLoadRunnable(IndustryNewsCallback callback, ApiResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // For an ordinary industry, a refresh clears the list first. The recommend industry keeps
        // its old items instead.
        if (callback.fragment.refreshing && !IndustryPagerAdapter.RECOMMEND_CODE.equals(callback.fragment.industryTree.getCode())) {
            callback.fragment.adapter.clearItems();
        }
        callback.result = new Gson().fromJson(response.dataObject.toString(), HeadLineAdapterBean.class);

        if (callback.result.getLinks() != null) {
            // For the recommend industry, a refresh puts the new page at the top and a load-more
            // appends it.
            if (IndustryPagerAdapter.RECOMMEND_CODE.equals(callback.fragment.industryTree.getCode())) {
                if (callback.fragment.refreshing) {
                    callback.fragment.adapter.addItemsAt(0, callback.result.getLinks());
                } else {
                    callback.fragment.adapter.addItems(callback.result.getLinks());
                }
            } else {
                callback.fragment.adapter.addItems(callback.result.getLinks());
            }
        }
        callback.fragment.adapter.notifyDataSetChanged();

        // A missing or empty link list marks the end of the data; for example, a page with 0 links
        // sets noMore.
        boolean isNoMore = callback.result == null || callback.result.getLinks() == null || callback.result.getLinks()
                .isEmpty();
        callback.fragment.finishLoading(callback.fragment.refreshing, isNoMore);
    }

}
