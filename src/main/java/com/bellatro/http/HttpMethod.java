/*
 * Names an HTTP request method that HttpThread uses as the connection's method. HttpThread chooses
 * GET or POST handling by reference to the shared constants.
 */
package com.bellatro.http;

/**
 * http请求方式
 * 
 */
public class HttpMethod {
	public static final HttpMethod POST = new HttpMethod("POST");
	public static final HttpMethod GET = new HttpMethod("GET");

	private String name;

	public HttpMethod(String name) {
		this.name = name;
	}

	/** 是否与 other 代表同一种方式 */
	public boolean isSameMethod(HttpMethod other) {
		// Compares names ignoring case, so "post" matches POST.
		return other != null && getName().equalsIgnoreCase(other.getName());
	}

	/** 获得方式名称，用于作为 http 请求的方式标识符，如 GET, POST 等 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
