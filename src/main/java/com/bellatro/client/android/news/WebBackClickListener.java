/*
 * Back button for WebContentActivity: when backAction is set and the web view has history it steps
 * back one page, and otherwise it closes the activity.
 */
package com.bellatro.client.android.news;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {
    final WebContentActivity activity;

    WebBackClickListener(WebContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.backAction && this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        } else {
            this.activity.finish();
        }
    }
}
