/*
 * Moves the website pager to the position picked in the popup. The activity also calls it directly
 * to open at its start position.
 */
package com.bellatro.client.android.news;

import com.bellatro.client.android.news.widget.WebsitePopupWindow;

class WebsiteSelectListener implements WebsitePopupWindow.OnWebsiteSelectedListener {
    final WebsiteListActivity activity;

    WebsiteSelectListener(WebsiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int position) {
        activity.viewPager.setCurrentItem(position);
    }
}
