/*
 * Handler task that resolves a string resource against the helper's activity when it runs, then
 * shows it as a short toast.
 */
package com.bellatro.client.android.news.ui;

import android.widget.Toast;

class ShowToastResTask implements Runnable {
    final LoadingHelper owner;
    final int resId;

    ShowToastResTask(LoadingHelper owner, int resId) {
        this.owner = owner;
        this.resId = resId;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.activity, this.owner.activity.getString(resId), Toast.LENGTH_SHORT).show();
    }
}
