/*
 * Dialog button handler that closes MainActivity by calling finish(), whichever button index
 * arrives in which.
 */
package com.bellatro.client.android.news;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
