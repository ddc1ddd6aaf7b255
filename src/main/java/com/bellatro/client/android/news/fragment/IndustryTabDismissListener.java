/*
 * Resets the industry tab's arrow to the down icon whenever the popup closes, whatever closed it.
 */
package com.bellatro.client.android.news.fragment;

import android.widget.PopupWindow;

import com.bellatro.client.android.news.R;

class IndustryTabDismissListener implements PopupWindow.OnDismissListener {
    final IndustryTabClickListener owner;

    IndustryTabDismissListener(IndustryTabClickListener owner) {
        this.owner = owner;
    }


    @Override
    public void onDismiss() {
        owner.owner.arrowView.setImageResource(R.drawable.icon_drop_down);
    }
}
