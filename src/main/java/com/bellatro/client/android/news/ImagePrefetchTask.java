/*
 * Fills the API client's cache with the news detail's first image. It derives a cache key from the
 * URL and downloads and saves the bytes only when the cache holds none for that key.
 */
package com.bellatro.client.android.news;

import com.bellatro.util.FileUtils;
import com.bellatro.util.StringUtils;

class ImagePrefetchTask implements Runnable {
    final NewsDetailActivity activity;

    ImagePrefetchTask(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String firstImage = this.activity.getFirstImageUrl();
        if (StringUtils.isNotBlank(firstImage)) {
            String cacheKey = this.activity.getApiClient().getCacheKey(firstImage);
            byte[] data = this.activity.getApiClient().readCache(cacheKey);
            // A null read and a zero-length read both count as a miss, and a blank URL skips all
            // work.
            if (data == null || data.length == 0) {
                byte[] bytes = FileUtils.downloadBytes(firstImage);
                this.activity.getApiClient().saveCache(cacheKey, bytes);
            }
        }
    }
}
