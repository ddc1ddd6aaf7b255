/*
 * Handles the background refresh that a CacheThenNetworkTask starts after serving cached data. It
 * copies the task's cache fields onto the fresh result and rewrites the cache unless isUnchanged
 * says otherwise. It then marks the key in updatedKeys so that tasks created later for the same
 * key skip the refresh.
 */
package com.bellatro.client.android.cache;

/**
 * 后台刷新缓存的回调
 */
class CacheRefreshListener extends GuardedCallback<byte[]> {
    final CachedHttpClient.CacheThenNetworkTask task;

    CacheRefreshListener(CachedHttpClient.CacheThenNetworkTask t) {
        task = t;
    }

    @Override
    public void onSuccess(byte[] retval, LoadResult response) throws Exception {
        response.hasCache = task.response.hasCache;
        response.cacheDataHash = task.response.cacheDataHash;
        response.cacheFile = task.response.cacheFile;
        response.isCacheData = false;
        if (response.isNewData) {
            if (!response.isUnchanged()) {
                task.client.saveCache(task.cacheKey, retval);
            }
            // The key is marked even when isUnchanged skips the write, because the server was
            // still asked for this key.
            task.client.updatedKeys.put(task.cacheKey, true);
        }
    }
}
