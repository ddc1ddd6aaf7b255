/*
 * Handler task that shows an already-built string as a short toast on the helper's activity; blank
 * strings are filtered out before posting.
 */
package com.bellatro.client.android.news.ui;

import android.widget.Toast;

class ShowToastTask implements Runnable {
    final LoadingHelper owner;
    final String message;

    ShowToastTask(LoadingHelper owner, String s) {
        this.owner = owner;
        this.message = s;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.activity, this.message, Toast.LENGTH_SHORT).show();
    }
}
