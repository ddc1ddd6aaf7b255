/*
 * Long-click handler that only reports the event as consumed, so no further long-click handling of
 * the view follows.
 */
package com.bellatro.client.android.news;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
    final NewsDetailActivity activity;

    ConsumeLongClickListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
