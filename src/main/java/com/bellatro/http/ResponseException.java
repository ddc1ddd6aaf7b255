/*
 * An exception that carries an HTTP response code. HttpThread wraps any request failure in one,
 * passing -1 when no positive code was read.
 */
package com.bellatro.http;

/**
 * 响应异常
 * 
 */
public class ResponseException extends Exception {
	private static final long serialVersionUID = -4999444965839853234L;
	/** 响应代码 */
	private int responseCode;

	public ResponseException() {

	}

	public ResponseException(int responseCode, String detailMessage) {
		super(detailMessage);
		this.responseCode = responseCode;
	}

	public ResponseException(int responseCode, Throwable cause) {
		super(cause);
		this.responseCode = responseCode;
	}

	public ResponseException(int responseCode, String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		this.responseCode = responseCode;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	@Override
	public String getMessage() {
		// Prefixes the code, as in "(ResponseCode=404)" followed by the message. A cause-only
		// constructor makes that message the cause's toString.
		return "(ResponseCode=" + responseCode + ")" + super.getMessage();
	}
}
