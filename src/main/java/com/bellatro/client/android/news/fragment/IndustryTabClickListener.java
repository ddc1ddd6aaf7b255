/*
 * Toggles the industry drop-down under the tab strip's cut line. The popup is built on the first
 * click, sized to the pager's height at that moment, and kept on the owner for later clicks. The
 * arrow icon follows the open or closed state, and the dismiss listener resets it however the
 * popup closes.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.widget.IndustryPopupWindow;

class IndustryTabClickListener implements View.OnClickListener {
    final IndustryPagerFragment owner;

    IndustryTabClickListener(IndustryPagerFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        if (owner.industryPopup == null) {
            // The height is read only once; a later change in the pager's height does not resize
            // the popup.
            owner.industryPopup = new IndustryPopupWindow(owner.getActivity(), owner.viewPager.getHeight());
            owner.industryPopup.setItems(owner.industries);
            owner.industryPopup.setOnDismissListener(new IndustryTabDismissListener(this));
        }

        // Falls back to industries when the popup has no items.
        if (owner.industryPopup.getAdapter()
                .isEmpty() && owner.industries != null) {
            owner.industryPopup.setItems(owner.industries);
        }

        // Set again on every click, so a replaced industrySelectListener takes effect.
        owner.industryPopup.setOnIndexSelectedListener(owner.industrySelectListener);

        if (!owner.industryPopup.isShowing()) {
            owner.industryPopup.showAsDropDown(owner.cutLine, 0, 0);
            owner.arrowView.setImageResource(R.drawable.icon_drop_up);
        } else {
            owner.industryPopup.dismiss();
            owner.arrowView.setImageResource(R.drawable.icon_drop_down);
        }
    }
}
