/*
 * Handles the news detail request for NewsDetailActivity. On start it shows the loading indicator.
 * On success it parses the data object into a NewsDetailBean, builds HTML from it and passes
 * rendering to NewsDetailRenderTask through the activity's handler. A failed response or empty
 * data shows the server message as a toast instead, and an exception goes to the loading helper's
 * error handling.
 */
package com.bellatro.client.android.news;

import com.google.gson.Gson;
import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.GuardedCallback;
import com.bellatro.client.android.news.bean.NewsDetailBean;
import com.bellatro.util.JsonUtils;

class NewsDetailCallback extends GuardedCallback<ApiResponse> {
    final NewsDetailActivity activity;

    NewsDetailCallback(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse result, DataCallback.LoadResult loadResult) throws Exception {
        // The dialog is closed first, so it goes away whichever branch follows.
        this.activity.getLoadingHelper().dismissDialog();
        if (result.isSuccess() && JsonUtils.isNotEmptyObject(result.dataObject)) {
            this.activity.newsDetail = new Gson().fromJson(result.dataObject.toString(), NewsDetailBean.class);
            String htmlText = this.activity.buildHtmlContent(this.activity.newsDetail);
            this.activity.handler.post(new NewsDetailRenderTask(this, htmlText));
            return;
        }
        this.activity.getLoadingHelper().showToast(result.message);
    }

    @Override
    public void onStart() {
        this.activity.getLoadingHelper().showLoading();
    }

    @Override
    public void onError(Exception e) {
        this.activity.getLoadingHelper().dismissDialog();
        this.activity.getLoadingHelper().handleError(e);
    }
}
