/*
 * Lists the ways a data load may use the cache, each carrying a numeric code from 2 to 5 in value.
 */
package com.bellatro.client.android.cache;

/**
 * 数据端点机制分类
 * 
 */
public enum LaunchMode {
	/**
	 * 只读取缓存数据
	 */
	LAUNCH_DATA_IN_ONLY_CACHE(2),

	/**
	 * 读取上次的缓存数据，同时下载最新的数据
	 */
	LAUNCH_DATA_IN_LAST_CACHE(3),

	/**
	 * 下载下载最新的数据
	 */
	LAUNCH_NEW_DATA(4),

	/**
	 * 下载下载最新的数据，通过Last-Modified方式判断数据是否更新过，没更新的就取用原来的缓存数据
	 */
	LAUNCH_DATA_WITH_LAST_MODIFIED(5),

	;

	public int value;

	private LaunchMode(int value) {
		this.value = value;
	}
}
