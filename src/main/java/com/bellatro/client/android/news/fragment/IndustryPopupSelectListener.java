/*
 * When an industry is picked in the popup, moves the pager to that page and saves the page's
 * industry code through IndustryCache. It then records a "click_industry_websit_tab" tracking
 * event for that code.
 */
package com.bellatro.client.android.news.fragment;

import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.widget.IndustryPopupWindow;

class IndustryPopupSelectListener implements IndustryPopupWindow.OnIndexSelectedListener {
	final IndustryTabFragment fragment;

	IndustryPopupSelectListener(IndustryTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSelected(int position) {
		fragment.viewPager.setCurrentItem(position);
		IndustryGridFragment gridFragment = (IndustryGridFragment) fragment.pagerAdapter
				.getItem(position);
		// The code can be null when that grid fragment received no tree argument, and it is still
		// saved and tracked in that case.
		String code = gridFragment.getIndustryCode();
		IndustryCache.saveIndustry(fragment.getActivity(), code);
		String pageName = "click_industry_websit_tab";
        fragment.getApiClient().pushTrackEvent(pageName, null, null, gridFragment.getIndustryCode(),
				null, null);
	}
}
