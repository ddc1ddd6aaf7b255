package com.bellatro.client.android.news;

import android.view.View;

import com.bellatro.client.android.news.widget.WebsitePopupWindow;

class IndustryDropdownClickListener implements View.OnClickListener {
    final WebsiteListActivity activity;

    IndustryDropdownClickListener(WebsiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.industryPopup == null && activity.industryTree.getWebsits() != null) {
            activity.industryPopup = new WebsitePopupWindow(activity, activity.viewPager.getHeight(), activity.industryTree.getWebsits());
            activity.industryPopup.setOnWebsiteSelectedListener(activity.industrySelectListener);
            activity.industryPopup.setOnDismissListener(new DropdownDismissListener(this));
        }
        // 没有网站列表时无弹窗
        if (activity.industryPopup == null) {
            return;
        }
        activity.industryPopup.selectWebsite(activity.currentPosition);
        if (!activity.industryPopup.isShowing()) {
            activity.industryPopup.showAsDropDown(activity.cutLine, 0, 0);
            activity.arrowImage.setImageResource(R.drawable.icon_drop_up);

        } else {
            activity.industryPopup.dismiss();
            activity.arrowImage.setImageResource(R.drawable.icon_drop_down);
        }
    }
}
