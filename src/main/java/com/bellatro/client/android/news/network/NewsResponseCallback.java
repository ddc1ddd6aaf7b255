/*
 * Adapts the raw GuardedCallback that loadJson drives to a caller's DataCallback of ApiResponse.
 * Each event goes first to the caller's listener, with success and cache-hit JSON wrapped in a new
 * ApiResponse, and then to the superclass handler. When the listener is null, only the superclass
 * handlers run.
 */
package com.bellatro.client.android.news.network;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.GuardedCallback;

import org.json.JSONObject;

class NewsResponseCallback extends GuardedCallback {
    final NewsApiClient newsApi;
    final DataCallback listener;
    boolean hasListener;

    NewsResponseCallback(NewsApiClient newsApi, DataCallback dataCallback) {
        this.newsApi = newsApi;
        this.listener = dataCallback;
        // The listener is final, so the null test is done once here.
        hasListener = this.listener != null;
    }

    @Override
    public void onSuccess(Object result, DataCallback.LoadResult ctx) throws Exception {
        // The result is cast to JSONObject; any other type throws ClassCastException out of
        // onSuccess.
        handleResponse((JSONObject) result, ctx);
    }

    @Override
    public void onCacheHit(Object result, DataCallback.LoadResult cacheCtx) throws Exception {
        handleCached((JSONObject) result, cacheCtx);
    }

    @Override
    public void onFinish() {
        if(hasListener) {
            listener.onFinish();
        }
        super.onFinish();
    }

    /**
     * 处理缓存
     * @param data
     * @param ctx
     * @throws Exception
     */
    public void handleCached(JSONObject data, DataCallback.LoadResult ctx) throws Exception {
        if(hasListener) {
            listener.onCacheHit(new ApiResponse(data), ctx);
        }
        super.onCacheHit(data, ctx);
    }

    /**
     * 处理返回数据
     * @param data
     * @param ctx
     * @throws Exception
     */
    public void handleResponse(JSONObject data, DataCallback.LoadResult ctx) throws Exception {
        if(hasListener) {
            listener.onSuccess(new ApiResponse(data), ctx);
        }
        // The superclass receives the raw JSONObject after the listener has had the wrapped one.
        super.onSuccess(data, ctx);
    }

    @Override
    public void onProgress(int progress, int max) {
        if(hasListener) {
            listener.onProgress(progress, max);
        }
        super.onProgress(progress, max);
    }

    @Override
    public void onError(Exception e) {
        if (hasListener) {
            listener.onError(e);
        }
        super.onError(e);
    }

    @Override
    public void onStart() {
        if (hasListener) {
            listener.onStart();
        }
        super.onStart();
    }
}
