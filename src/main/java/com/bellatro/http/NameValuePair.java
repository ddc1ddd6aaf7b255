/*
 * Pairs a name with a value. HttpThread joins pairs as name=value with "&" for queries and form
 * bodies, and uses them as request headers, where a null value removes the header.
 */
package com.bellatro.http;

public class NameValuePair {
	/** 名称 */
	private String name;
	/** 数值 */
	private String value;

	public NameValuePair() {

	}

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public NameValuePair setName(String name) {
		this.name = name;
		return this;
	}

	public String getValue() {
		return value;
	}

	public NameValuePair setValue(String value) {
		this.value = value;
		return this;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
