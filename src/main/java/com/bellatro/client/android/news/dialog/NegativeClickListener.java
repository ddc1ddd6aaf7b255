/*
 * Negative-button handler installed by setNegativeButton with text. It calls the caller's listener
 * with the dialog and 0, then dismisses.
 */
package com.bellatro.client.android.news.dialog;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {

	final CommonDialog dialog;
	final DialogInterface.OnClickListener listener;

	NegativeClickListener(CommonDialog dialog, DialogInterface.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismiss, so it sees the dialog still showing.
		listener.onClick(dialog, 0);
		dialog.dismiss();
	}

}
