/*
 * Whenever the industry popup closes, sets the selector arrow back to the drop-down icon, reaching
 * the tab fragment through the click listener that created this listener.
 */
package com.bellatro.client.android.news.fragment;

import android.widget.PopupWindow;

import com.bellatro.client.android.news.R;

class IndustryPopupDismissListener implements PopupWindow.OnDismissListener {
	final IndustrySelectorClickListener holder;

	IndustryPopupDismissListener(IndustrySelectorClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onDismiss() {

		holder.fragment.arrowView.setImageResource(R.drawable.icon_drop_down);
	}
}
