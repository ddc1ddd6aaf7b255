/*
 * Handler task that shows the generic HTTP error string as a short toast on the helper's activity;
 * the text is the same whatever code is passed.
 */
package com.bellatro.client.android.news.ui;

import android.widget.Toast;

import com.bellatro.client.android.news.R;

class ShowErrorToastTask implements Runnable {
    final LoadingHelper owner;
    final int code;

    ShowErrorToastTask(LoadingHelper owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, owner.activity.getString(R.string.error_message_http) + "", Toast.LENGTH_SHORT).show();
    }
}
