/*
 * Toggles the industry popup under the divider view. The popup is built once and filled from
 * industryTrees, and its selection is synced to currentTabIndex. Each click then shows or
 * dismisses it and flips the arrow icon to match.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.widget.IndustryPopupWindow;

class IndustrySelectorClickListener implements View.OnClickListener {
	final IndustryTabFragment fragment;

	IndustrySelectorClickListener(IndustryTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.industryPopup == null) {
			// The popup is created on the first click, when the pager has been laid out, and its
			// height is passed to the popup.
			fragment.industryPopup = new IndustryPopupWindow(fragment.getActivity(),
                    fragment.viewPager.getHeight());
			fragment.industryPopup.setOnIndexSelectedListener(fragment.popupSelectListener);
			fragment.industryPopup
					.setOnDismissListener(new IndustryPopupDismissListener(this));
		}
		// Items are added only while the popup's list is empty and the trees exist, so later
		// clicks do not add them again.
		if (fragment.industryPopup.getAdapter().isEmpty() && fragment.industryTrees != null) {
			fragment.industryPopup.setItems(fragment.industryTrees);
		}
		fragment.industryPopup.selectItem(fragment.currentTabIndex);
		if (!fragment.industryPopup.isShowing()) {
			fragment.industryPopup.showAsDropDown(fragment.dividerView, 0, 0);
			fragment.arrowView.setImageResource(R.drawable.icon_drop_up);
		} else {
			fragment.industryPopup.dismiss(); // 使对话框消失
			fragment.arrowView.setImageResource(R.drawable.icon_drop_down);
		}
	}
}
