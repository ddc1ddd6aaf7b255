/*
 * Shared click handler for the web page toolbar. It picks the web view action by the clicked
 * view's id: left goes back, right goes forward and refresh reloads.
 */
package com.bellatro.client.android.news;

import android.view.View;

class WebNavClickListener implements View.OnClickListener {
    final WebContentActivity activity;

    WebNavClickListener(WebContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens before the web view exists, and any other id is ignored.
        if (this.activity.webView != null) {
            int id = v.getId();
            if (id == R.id.left) {
                this.activity.webView.goBack();
            } else if (id == R.id.right) {
                this.activity.webView.goForward();
            } else if (id == R.id.refresh) {
                this.activity.webView.reload();
            }
        }
    }
}
