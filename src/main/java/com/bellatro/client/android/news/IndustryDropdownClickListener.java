/*
 * Toggles the website selector popup on the website list screen. The popup is built on the first
 * click from the industry tree's website list and then kept in the activity, so later clicks reuse
 * it. Each click marks the page on screen as selected, then shows or hides the popup and flips the
 * arrow icon to match.
 */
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
        // Created once and cached in the activity. The pager height is read at that moment, so the
        // popup is sized to the pager as it was laid out on the first click.
        if (activity.websitePopup == null && activity.industryTree.getWebsits() != null) {
            activity.websitePopup = new WebsitePopupWindow(activity, activity.viewPager.getHeight(), activity.industryTree.getWebsits());
            activity.websitePopup.setOnWebsiteSelectedListener(activity.websiteSelectListener);
            activity.websitePopup.setOnDismissListener(new DropdownDismissListener(this));
        }
        // 没有网站列表时无弹窗
        if (activity.websitePopup == null) {
            return;
        }
        // Highlights the page on screen, so the popup reflects swipes made since it was last open.
        // currentPosition is kept up to date by the activity's page-change callback.
        activity.websitePopup.selectWebsite(activity.currentPosition);
        if (!activity.websitePopup.isShowing()) {
            activity.websitePopup.showAsDropDown(activity.cutLine, 0, 0);
            activity.arrowImage.setImageResource(R.drawable.icon_drop_up);

        } else {
            activity.websitePopup.dismiss();
            activity.arrowImage.setImageResource(R.drawable.icon_drop_down);
        }
    }
}
