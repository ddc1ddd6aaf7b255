/*
 * Click handler for the negative button that only dismisses its CommonDialog and calls no
 * callback.
 */
package com.bellatro.client.android.news.dialog;

import android.view.View;

class DismissNegativeListener implements View.OnClickListener {

	final CommonDialog dialog;

	DismissNegativeListener(CommonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
