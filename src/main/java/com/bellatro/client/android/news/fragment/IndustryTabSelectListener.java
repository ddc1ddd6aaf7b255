/*
 * Handles a pick in the industry popup: it moves the pager to that position, saves the chosen
 * industry's code and sends a click tracking event.
 */
package com.bellatro.client.android.news.fragment;

import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.widget.IndustryPopupWindow;

class IndustryTabSelectListener implements IndustryPopupWindow.OnIndexSelectedListener {
    final IndustryPagerFragment owner;

    IndustryTabSelectListener(IndustryPagerFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onSelected(int position) {
        owner.viewPager.setCurrentItem(position);
        // Requires the adapter item at that position to be an IndustryNewsFragment with a non-null
        // industry tree; otherwise the cast or getCode throws.
        IndustryNewsFragment newsFragment = (IndustryNewsFragment) owner.pagerAdapter.getItem(position);
        String industryCode = newsFragment.getIndustryCode();
        IndustryCache.saveIndustry(owner.getActivity(), industryCode);
        owner.getApiClient()
                .pushTrackEvent("click_index_industry_tab", null, null, newsFragment.getIndustryTree()
                        .getCode(), null, null);
    }
}
