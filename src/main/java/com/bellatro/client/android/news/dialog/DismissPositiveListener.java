/*
 * Click handler for the positive button that only dismisses its CommonDialog and calls no
 * callback.
 */
package com.bellatro.client.android.news.dialog;

import android.view.View;

class DismissPositiveListener implements View.OnClickListener {

	final CommonDialog dialog;

	DismissPositiveListener(CommonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
