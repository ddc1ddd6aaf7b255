/*
 * Relays the network events of a CacheThenNetworkTask that found no cache to the task's callback,
 * then stores the body and marks the key in updatedKeys. Marking the key stops later
 * CacheThenNetworkTask instances for it from starting a background refresh after a cache hit.
 */
package com.bellatro.client.android.cache;

/**
 * 转发网络请求的回调，成功后写入缓存
 */
class ForwardingListener extends GuardedCallback<byte[]> {
    final CachedHttpClient.CacheThenNetworkTask task;

    ForwardingListener(CachedHttpClient.CacheThenNetworkTask t) {
        task = t;
    }

    @Override
    public void onFinish() {
        if (task.hasCallback) {
            task.callback.onFinish();
        }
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
    public void onSuccess(byte[] retval, LoadResult response) throws Exception {
        if (task.hasCallback) {
            // If the callback throws, the exception leaves onSuccess before the cache write and
            // key marking run.
            task.callback.onSuccess(retval, response);
        }
        // write cache
        task.client.saveCache(task.cacheKey, retval);
        // The key is marked whatever saveCache returned.
        task.client.updatedKeys.put(task.cacheKey, true);
    }

    @Override
    public void onStart() {
        // pass onStart to callback
        if (task.hasCallback) {
            task.callback.onStart();
        }
    }
}
