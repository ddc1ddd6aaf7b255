/*
 * Reports each tab click on the industry pager as a tracking event carrying the clicked page's
 * industry code, and closes the industry popup if it is showing. The cast requires every pager
 * item to be an IndustryNewsFragment.
 */
package com.bellatro.client.android.news.fragment;

import com.viewpagerindicator.TabPageIndicator;

class TabClickListener implements TabPageIndicator.OnTabClickListener {
    final IndustryPagerFragment fragment;

    TabClickListener(IndustryPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabClick(int index) {
        IndustryNewsFragment current = (IndustryNewsFragment) fragment.pagerAdapter.getItem(index);
        fragment.getApiClient().pushTrackEvent("click_index_industry_tab", null, null, current.getIndustryTree().getCode(), null, null);
        if (fragment.industryPopup != null && fragment.industryPopup.isShowing()) {
            fragment.industryPopup.dismiss();
        }
    }
}
