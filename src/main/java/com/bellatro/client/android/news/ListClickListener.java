/*
 * Forwards each click to the owning list activity's refresh. The clicked view itself is ignored.
 */
package com.bellatro.client.android.news;

import android.view.View;

/** Click listener which triggers {@link AbstractListActivity#refresh()}. */
class ListClickListener implements View.OnClickListener {
    final AbstractListActivity activity;

    ListClickListener(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refresh();
    }
}
