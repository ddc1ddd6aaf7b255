package com.bellatro.client.android.news.fragment;

import com.viewpagerindicator.TabPageIndicator;

/**
 * A tab tap updates the shared selected code and logs it, and closes the popup if it is open.
 * Unlike a popup pick, nothing is saved to IndustryCache.
 */
class IndustryTabClickListener2 implements TabPageIndicator.OnTabClickListener {
	final IndustryTabFragment fragment;

	IndustryTabClickListener2(IndustryTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabClick(int position) {
		IndustryGridFragment fragment2 = (IndustryGridFragment) fragment.pagerAdapter
				.getItem(position);
		fragment.selectedIndustryCode = fragment2.getIndustryCode();
		String pageName = "click_industry_websit_tab";
		fragment.getStatistics().pushTrackEvent(pageName, null, null, fragment.selectedIndustryCode,
				null, null);

		if (fragment.industryPopup != null && fragment.industryPopup.isShowing()) {
			fragment.industryPopup.dismiss(); // 使对话框消失
		}
	}
}
