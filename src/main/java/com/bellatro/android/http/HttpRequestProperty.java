package com.bellatro.android.http;

/**
 * Http请求消息头(key/value)，value为null时HttpThread移除该key
 */
public class HttpRequestProperty {
	private String key;
	private String value;

	public HttpRequestProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
