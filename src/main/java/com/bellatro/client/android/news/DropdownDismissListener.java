/*
 * Puts the down-arrow icon back on the website list screen's selector whenever the popup this
 * listener is attached to is dismissed, whatever closed it.
 */
package com.bellatro.client.android.news;

import android.widget.PopupWindow;

class DropdownDismissListener implements PopupWindow.OnDismissListener {
    final IndustryDropdownClickListener clickListener;

    DropdownDismissListener(IndustryDropdownClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss() {
        clickListener.activity.arrowImage.setImageResource(R.drawable.icon_drop_down);
    }
}
