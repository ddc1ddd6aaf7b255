package com.bellatro.client.android.news.image;

/**
 * 默认缓存的KEY
 *
 */
public final class DefaultCacheKeys extends CacheKeys {
}
