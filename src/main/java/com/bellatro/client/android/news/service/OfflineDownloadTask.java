/*
 * Base thread for the offline download tasks, holding shared progress, a set of listeners and a
 * Handler. Subclasses call the callback methods from their worker thread; each method posts a
 * runnable that notifies every listener on the Handler's thread.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;
import android.os.Handler;

import com.bellatro.client.android.service.DataCallback;

import java.util.HashSet;

public class OfflineDownloadTask extends Thread implements Runnable {
	public int mIndustryId;
	public double mProgress = 0.0;
	public final HashSet<DataCallback<Object>> mCallback = new HashSet<DataCallback<Object>>();
	/**
	 * Built with the constructing thread's Looper, so a task must be created on a thread that has
	 * one, and all listener calls run there.
	 */
	protected final Handler mHandler = new Handler();

	/**
	 * 上下文
	 */
	public Context mContext;

	OfflineDownloadTask() {
	}

	public OfflineDownloadTask(Context ctx) {
		mContext = ctx;
	}

	final void callbackComplete() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DataCallback<Object> d : mCallback) {
					d.onComplete();
				}
			}
		});
	}

	final void callbackError(final Exception e) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DataCallback<Object> d : mCallback) {
					d.onError(e);
				}
			}
		});
	}

	final void callbackProgress() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DataCallback<Object> d : mCallback) {
					// mProgress is read when the runnable runs, not when posted, and the cast
					// truncates, so 99.9 reports 99.
					d.onProgress((int) mProgress, 100);
				}
			}
		});
	}

	final void callbackStart() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DataCallback<Object> d : mCallback) {
					d.onStart();
				}
			}
		});
	}

	final NewsAppServiceImpl getNewsAppService() {
		return NewsAppServiceImpl.getServiceInstance(mContext);
	}

}
