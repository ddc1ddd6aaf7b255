/*
 * Handles the network result for a CacheFirstTask that found no usable cache. It forwards error,
 * progress, success and finish to the task's callback when there is one, then writes the returned
 * bytes under the task's cache key. It does not override onStart, because CacheFirstTask.run sends
 * that before checking the cache.
 */
package com.bellatro.client.android.cache;

/**
 * 没有缓存时的网络请求回调，成功后写入缓存
 */
class CacheFirstNetworkListener extends GuardedCallback<byte[]> {
    final CachedHttpClient.CacheFirstTask task;

    CacheFirstNetworkListener(CachedHttpClient.CacheFirstTask t) {
        task = t;
    }

    @Override
    public void onError(Exception error) {
        if (task.hasCallback) {
            task.callback.onError(error);
        }
    }

    @Override
    public void onProgress(int sent, int total) {
        if (task.hasCallback) {
            task.callback.onProgress(sent, total);
        }
    }

    @Override
    public void onSuccess(byte[] result, LoadResult response) {
        // If the caller's onSuccess throws, the exception goes to onError, and the cache write
        // below still runs, so the bytes are stored even when the callback failed.
        try {
            if (task.hasCallback) {
                task.callback.onSuccess(result, response);
            }
        } catch (Exception e) {
            onError(e);
        }
        // write cache
        task.client.saveCache(task.cacheKey, result);
    }

    @Override
    public void onFinish() {
        if (task.hasCallback) {
            task.callback.onFinish();
        }
    }
}
