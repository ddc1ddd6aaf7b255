/*
 * Holds a User-Agent value. By default it is the microedition.platform system property, or null
 * when unset.
 */
package com.bellatro.http;

public class UserAgent {
	private String value;

	public UserAgent() {
		this(System.getProperty("microedition.platform"));
	}

	public UserAgent(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
