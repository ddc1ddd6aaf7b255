/*
 * Handler task that closes a LoadingHelper's progress dialog if it is showing, then forgets it.
 */
package com.bellatro.client.android.news.ui;

class DismissDialogTask implements Runnable {
    final LoadingHelper owner;

    DismissDialogTask(LoadingHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.dialog != null && this.owner.dialog.isShowing())
            this.owner.dialog.dismiss();
        // The field is cleared even when nothing was showing, so the next ShowDialogTask starts
        // fresh.
        this.owner.dialog = null;
    }
}
