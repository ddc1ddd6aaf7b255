/*
 * On a tab tap, sets selectedIndustryCode from that page's grid fragment and records a
 * "click_industry_websit_tab" tracking event. It also closes the industry popup if it is showing.
 */
package com.bellatro.client.android.news.fragment;

import com.viewpagerindicator.TabPageIndicator;

class WebsiteTabClickListener implements TabPageIndicator.OnTabClickListener {
	final IndustryTabFragment fragment;

	WebsiteTabClickListener(IndustryTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabClick(int position) {
		IndustryGridFragment gridFragment = (IndustryGridFragment) fragment.pagerAdapter
				.getItem(position);
		// The field is static, although written through the instance, so the value is shared by
		// every IndustryTabFragment.
		fragment.selectedIndustryCode = gridFragment.getIndustryCode();
		String pageName = "click_industry_websit_tab";
		fragment.getApiClient().pushTrackEvent(pageName, null, null, fragment.selectedIndustryCode,
				null, null);

		if (fragment.industryPopup != null && fragment.industryPopup.isShowing()) {
			fragment.industryPopup.dismiss(); // 使对话框消失
		}
	}
}
