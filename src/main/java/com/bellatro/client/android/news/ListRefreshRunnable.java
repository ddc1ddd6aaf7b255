/*
 * Wraps the activity's refresh as a Runnable, so it can be scheduled, for example posted to a
 * handler, instead of called inline.
 */
package com.bellatro.client.android.news;

/** Runnable which calls {@link AbstractListActivity#refresh()}. */
class ListRefreshRunnable implements Runnable {
	final AbstractListActivity activity;

	ListRefreshRunnable(AbstractListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refresh();
	}
}
