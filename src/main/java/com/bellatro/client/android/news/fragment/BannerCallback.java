/*
 * Handles the banner request that a refresh sends. A successful response with a non-empty data
 * object is parsed into a BannerBean with Gson and handed to BannerRunnable through the fragment's
 * handler, so the header views change from the handler's thread. A failed response shows its
 * message as a toast, and an exception goes to the loading helper.
 */
package com.bellatro.client.android.news.fragment;

import com.google.gson.Gson;
import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.GuardedCallback;
import com.bellatro.client.android.news.bean.BannerBean;
import com.bellatro.util.JsonUtils;

class BannerCallback extends GuardedCallback<ApiResponse> {
    final IndustryNewsFragment fragment;

    BannerCallback(IndustryNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ApiResponse response, DataCallback.LoadResult loadType) throws Exception {
        if (response.isSuccess() && JsonUtils.isNotEmptyObject(response.dataObject)) {//请求成功时的处理
            //在UI上展示广告栏目，并且开始自动轮播banner
            //解析banner的图片链接
            BannerBean bannerBean = new Gson().fromJson(response.dataObject.toString(), BannerBean.class);
            fragment.handler.post(new BannerRunnable(this,bannerBean));
        } else {
            fragment.getLoadingHelper().showToast(response.message);
        }
    }

    @Override
    public void onError(Exception e) {
        fragment.getLoadingHelper().handleError(e);
    }
}
