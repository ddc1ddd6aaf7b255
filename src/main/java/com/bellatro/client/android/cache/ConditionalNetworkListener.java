/*
 * Stores the body fetched when ConditionalRequestTask found no cache. If the save succeeds and
 * response.lastModified is positive, it also sets the cache file's modification time, which the
 * next ConditionalRequestTask sends as If-Modified-Since.
 */
package com.bellatro.client.android.cache;

/**
 * 没有缓存时的网络请求回调，成功后写入缓存并设置修改时间
 */
class ConditionalNetworkListener extends GuardedCallback<byte[]> {
    final CachedHttpClient.ConditionalRequestTask task;

    ConditionalNetworkListener(CachedHttpClient.ConditionalRequestTask t) {
        task = t;
    }

    @Override
    public void onSuccess(byte[] retval, LoadResult response) throws Exception {
        super.onSuccess(retval, response);
        if (task.client.saveCache(task.cacheKey, retval) && response.lastModified > 0) {
            task.client.getCacheFile(task.cacheKey).setLastModified(response.lastModified);
        }
    }
}
