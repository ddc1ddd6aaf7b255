/*
 * Button listener that closes the dialog it belongs to, whichever button index was clicked.
 */
package com.bellatro.client.android.news.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
