/*
 * Implements HttpListener with empty callbacks, except onError, which logs the exception class and
 * message through Logger. HttpThread calls these callbacks as a request runs.
 */
package com.bellatro.http;

import com.bellatro.util.Logger;

/**
 * 默认实现的监听器，只记录错误信息
 * 
 */
public class DefaultHttpListener implements HttpListener {

	private final String tag = "HttpListener";
	
	@Override
	public void onStart() {
	}

	@Override
	public void onResponseCode(int responseCode) {
	}

	@Override
	public void onProgress(int progress, int max) {
	}

	@Override
	public void onSuccess(byte[] data) {
	}

	@Override
	public void onError(Exception error) {
		// A null error is still logged, as a fixed marker, rather than being dereferenced.
		if (error != null)
			Logger.logInfo(tag, "onError(" + error.getClass() + ") message=" + error.getMessage());
		else
			Logger.logInfo(tag, "onError(null)");
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onRetry() {
	}
}
