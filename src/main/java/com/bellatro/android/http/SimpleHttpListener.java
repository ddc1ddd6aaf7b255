/*
 * Gives HttpListener a default in which every callback does nothing except onError, which logs the
 * exception's class and message at verbose level, or logs that the exception was null.
 */
package com.bellatro.android.http;

import com.bellatro.util.Logger;

public class SimpleHttpListener implements HttpListener {
	private final String TAG = "HttpListener";

	@Override
	public void onStart() {
		
	}

	@Override
	public void onSetSize(int totalsize) {
		
	}

	@Override
	public void onProgress(int receivedsize, int totalsize) {
		
	}

	@Override
	public void onFinish(byte[] content) {
		
	}

	@Override
	public void onError(Exception e) {
		if (e != null) {
			Logger.logVerbose(TAG, "onError(" + e.getClass() + ") message=" + e.getMessage());
		} else {
			Logger.logVerbose(TAG, "onError(null)");
		}
	}

	@Override
	public void onComplete() {
		
	}

	@Override
	public void injectCancel() {
		
	}
}
