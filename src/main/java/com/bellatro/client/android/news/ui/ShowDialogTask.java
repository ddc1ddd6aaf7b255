/*
 * Handler task that replaces a LoadingHelper's progress dialog with a new cancelable one for the
 * helper's activity. Any showing dialog is dismissed and the field is cleared first, so this
 * helper has at most one dialog on screen. Nothing new is created if the activity is null or
 * finishing.
 */
package com.bellatro.client.android.news.ui;

import android.os.Message;

import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.dialog.SimpleProgressDialog;
import com.bellatro.util.StringUtils;

class ShowDialogTask implements Runnable {
    final LoadingHelper owner;
    final String title;

    ShowDialogTask(LoadingHelper owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    @Override
    public void run() {
        if (this.owner.dialog != null && this.owner.dialog.isShowing())
            this.owner.dialog.dismiss();
        // The field is cleared before the activity checks, so an early return leaves no stale
        // reference.
        this.owner.dialog = null;

        if (this.owner.activity == null)
            return;
        if (this.owner.activity.isFinishing())
            return;

        this.owner.dialog = SimpleProgressDialog.show(this.owner.activity);
        if (StringUtils.isNotBlank(title))
            this.owner.dialog.setMessageText(title);
        // The back key may cancel the dialog, but a touch outside it may not.
        this.owner.dialog.setCancelable(true);
        this.owner.dialog.setCanceledOnTouchOutside(false);
        if (this.owner.activity != null && this.owner.activity instanceof AbstractBaseActivity) {
            // The activity's handler message is attached as the dialog's cancel message.
            Message msg = this.owner.activity.getHandlerMessage();
            this.owner.dialog.setCancelMessage(msg);
        }
        // This rechecks finishing, and skips show() if SimpleProgressDialog.show already put the
        // dialog on screen.
        if (!this.owner.activity.isFinishing() && !this.owner.dialog.isShowing())
            this.owner.dialog.show();
    }
}
