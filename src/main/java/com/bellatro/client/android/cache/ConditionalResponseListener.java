/*
 * Handles the response to ConditionalRequestTask's If-Modified-Since request and reports every
 * event to the task's callback rather than the one given to the superclass. A 304 arrives as a
 * ResponseException in onError and is answered with onSuccess carrying the task's cached data. A
 * 200 fills the task's LoadResult with the new body, headers and time, then calls onSuccess. It
 * then rewrites the cache unless isUnchanged and stamps the cache file with that time for the next
 * request.
 */
package com.bellatro.client.android.cache;

import com.bellatro.http.HttpThread;
import com.bellatro.http.ResponseException;
import com.bellatro.util.Logger;
import com.bellatro.util.Md5Utils;
import com.bellatro.util.StringUtils;

import java.net.HttpURLConnection;

/**
 * 处理If-Modified-Since条件请求的响应
 */
class ConditionalResponseListener extends CachedHttpClient.CacheWritingListener {
    final CachedHttpClient.ConditionalRequestTask task;

    ConditionalResponseListener(CachedHttpClient.ConditionalRequestTask t, HttpThread request,
                                DataCallback callback) {
        // CacheWritingListener is an inner class, so this qualified super call supplies t.client
        // as its enclosing instance; the superclass constructor also registers this object on
        // request.
        t.client.super(request, callback);
        task = t;
    }

    @Override
    public void onStart() {
        if (task.hasCallback) {
            task.callback.onStart();
        }
    }

    @Override
    public void onError(Exception e) {
        // A 304 has no body, so it is treated as success with the data that
        // ConditionalRequestTask.run read from disk.
        boolean notModified = false;
        if (e instanceof ResponseException
                && ((ResponseException) e).getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            notModified = true;
            Logger.logWarning(CachedHttpClient.TAG, task.url + " server response content is empty, the response code is " + HttpURLConnection.HTTP_NOT_MODIFIED + ".");
        }

        // normal processing
        if (task.hasCallback) {
            if (notModified) {
                try {
                    task.callback.onSuccess(task.response.data, task.response);
                } catch (Exception e2) {
                    task.callback.onError(e2);
                }
            } else {
                task.callback.onError(e);
            }
        }
    }

    @Override
    public void onProgress(int sent, int total) {
        if (task.hasCallback) {
            task.callback.onProgress(sent, total);
        }
    }

    @Override
    public void onSuccess(byte[] result) {
        try {
            if (task.hasCallback) {
                task.response.data = result;
                task.response.dataSize = result.length;
                task.response.isNewData = true;
                task.response.headers.putAll(request.getResponseHeaders());
                String lastModifiedHeader = task.response.headers.get(LAST_MODIFIED_HEADER);
                // Without a usable header the time of receipt is used, so the file is stamped with
                // now. When there is no callback this whole block is skipped, and lastModified
                // keeps the cache file's own time from run().
                task.response.lastModified = System.currentTimeMillis();
                if (StringUtils.isNotBlank(lastModifiedHeader)) {
                    synchronized (CachedHttpClient.httpDateFormat) {
                        task.response.lastModified = CachedHttpClient.httpDateFormat.parse(lastModifiedHeader).getTime();
                    }
                }
                task.response.success = task.response.dataSize > 0;
                task.response.newDataHash = Md5Utils.md5Hex(result);
                task.response.isCacheData = false;
                task.callback.onSuccess(result, task.response);
            }
        } catch (Exception e) {
            // A callback exception goes through onError, which forwards it as an error because it
            // is not a 304; the cache write below still runs.
            onError(e);
        }

        // writes cache if data is modified
        if (!task.response.isUnchanged()) {
            task.client.saveCache(task.cacheKey, result);
        }
        // touches the cache file if there has a last-modified header
        if (task.response.lastModified > 0) {
            task.client.getCacheFile(task.cacheKey).setLastModified(task.response.lastModified);
        }
    }

    @Override
    public void onFinish() {
        if (task.hasCallback) {
            task.callback.onFinish();
        }
    }
}
