/*
 * Lets callers on any thread drive a progress dialog, toasts and error feedback by posting small
 * Runnables onto the activity's Handler. Each public method wraps its request in a task such as
 * ShowDialogTask or DismissDialogTask. Those tasks share this helper's dialog and activity fields,
 * and they run one after another in the order they were posted. handleError queues a dismiss
 * first, then logs the exception and may queue an error toast.
 */
package com.bellatro.client.android.news.ui;

import android.content.DialogInterface;
import android.os.Handler;

import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.dialog.SimpleProgressDialog;
import com.bellatro.http.ResponseException;
import com.bellatro.util.Logger;
import com.bellatro.util.StringUtils;

import java.io.FileNotFoundException;

import org.json.JSONException;

public class LoadingHelper {

    public final static DialogInterface.OnClickListener dismissListener = new DismissClickListener();
    /**
     * Holds the current progress dialog, or null. ShowDialogTask replaces it and DismissDialogTask
     * clears it.
     */
    SimpleProgressDialog dialog;
    AbstractBaseActivity activity;
    private Handler handler;

    public final void showToast(String message) {
        // Blank messages are dropped before anything is posted.
        if (StringUtils.isBlank(message))
            return;
        handler.post(new ShowToastTask(this, message));
    }

    public final void showToast(int resId) {
        handler.post(new ShowToastResTask(this, resId));
    }

    public LoadingHelper(AbstractBaseActivity activity) {
        this.activity = activity;
        // Later methods post to this handler without checking it, so it has to be non-null here.
        this.handler = this.activity.getHandler();
    }

    public final synchronized void dismissDialog() {
        handler.post(new DismissDialogTask(this));
    }

    public final synchronized void showLoading() {
        showLoading(R.string.text_loading);
    }

    public final synchronized void showLoading(final int resid) {
        // The string is resolved on the calling thread, before the task is posted.
        showLoading(activity.getString(resid));
    }

    public final synchronized void showLoading(final String title) {
        handler.post(new ShowDialogTask(this, title));
    }

    public final synchronized void handleError(Exception ex) {
        // The dismiss is queued ahead of any error toast, so the dialog closes first on the
        // handler.
        dismissDialog();

        if (ex == null)
            return;
        Logger.logException(ex);
        if (ex instanceof ResponseException || ex instanceof FileNotFoundException) {
            // A FileNotFoundException maps to -1 and gets a toast. A ResponseException uses its
            // own code: for example, 404 is not -1, so no toast is posted.
            int code = ex instanceof ResponseException ? ((ResponseException) ex).getResponseCode() : -1;
            if (code == -1) {
                handler.post(new ShowErrorToastTask(this, code));
                return;
            }
        } else if (ex instanceof JSONException) {
        }
    }

}
