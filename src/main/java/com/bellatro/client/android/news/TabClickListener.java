package com.bellatro.client.android.news;

import com.viewpagerindicator.TabPageIndicator;

/**
 * Tab点击监听
 */
class TabClickListener implements TabPageIndicator.b_2 {
    final WebsiteListActivity activity;

    TabClickListener(WebsiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int i) {
        activity.dismissPopup();
    }
}
