/*
 * Closes the website selector popup whenever a tab in the indicator is tapped, so an open popup
 * does not stay over the newly chosen page.
 */
package com.bellatro.client.android.news;

import com.viewpagerindicator.TabPageIndicator;

/**
 * Tab点击监听
 */
class TabClickListener implements TabPageIndicator.OnTabClickListener {
    final WebsiteListActivity activity;

    TabClickListener(WebsiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int i) {
        activity.dismissPopup();
    }
}
