/*
 * Calls requestLayout on the given FlowLayout when run; FlowLayout's setters hand it to
 * AndroidUtil.runOnUiThread.
 */
package com.bellatro.client.android.news.widget;

class RequestLayoutRunnable implements Runnable {
    final FlowLayout owner;

    RequestLayoutRunnable(FlowLayout flowLayout) {
        this.owner = flowLayout;
    }

    @Override
    public void run() {
        this.owner.requestLayout();
    }
}
