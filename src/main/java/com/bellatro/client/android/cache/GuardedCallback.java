/*
 * Forwards each DataCallback event to a delegate and drops every event while no delegate is set,
 * so a caller can detach its listener by passing null; run does nothing.
 */
package com.bellatro.client.android.cache;

/**
 * 委托回调，只有设置了delegate时才把各回调转发给它。
 */
public class GuardedCallback<T> implements DataCallback<T>, Runnable {
	private DataCallback<T> delegate = null;
	private boolean enabled = false;

	@Override
	public void onStart() {
		if (enabled) {
			delegate.onStart();
		}
	}

	@Override
	public void onProgress(int loadedBytes, int totalBytes) {
		if (enabled) {
			delegate.onProgress(loadedBytes, totalBytes);
		}
	}

	@Override
	public void onFinish() {
		if (enabled) {
			delegate.onFinish();
		}
	}

	@Override
	public void onError(Exception e) {
		if (enabled) {
			delegate.onError(e);
		}
	}

	@Override
	public void onCacheHit(T data, LoadResult result) throws Exception {
		if (enabled) {
			delegate.onCacheHit(data, result);
		}
	}

	@Override
	public void onSuccess(T data, LoadResult result) throws Exception {
		if (enabled) {
			delegate.onSuccess(data, result);
		}
	}

	public final GuardedCallback<T> setDelegate(DataCallback<T> delegate) {
		this.delegate = delegate;
		// enabled caches the null check that every forwarding method tests before calling the
		// delegate.
		this.enabled = null != this.delegate;
		return this;
	}

	@Override
	public void run() {
	}
}
