/*
 * On a website cell tap, records a "click_industry_websit" tracking event with the selected tab's
 * industry code and the website id, then opens WebsiteListActivity. The new screen receives the
 * tapped position and the whole industry tree. Null cells and placeholder cells are ignored.
 */
package com.bellatro.client.android.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.news.WebsiteListActivity;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;

class IndustryGridItemClickListener implements AdapterView.OnItemClickListener {
	final IndustryGridFragment fragment;

	IndustryGridItemClickListener(IndustryGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The cast assumes every item in the grid is a WebsitsBean, which holds because the grid
		// is filled only with real and placeholder website beans.
		IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean website = (IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean) parent
				.getItemAtPosition(position);
		if (website == null || website.getId() == IndustryGridFragment.PLACEHOLDER_WEBSITE_ID)
			return;
		// The static code of the selected tab, which is the page on show.
		String industryCode = IndustryTabFragment.selectedIndustryCode;
		String pageName = "click_industry_websit";
		fragment.getApiClient().pushTrackEvent(pageName, null, null, industryCode,
				String.valueOf(website.getId()), null);
		// 跳转到网站新闻列表
		Intent intent = new Intent(fragment.getActivity(), WebsiteListActivity.class);
		// Placeholders are only ever appended after the real entries, so the position equals the
		// website's index in the tree's website list.
		intent.putExtra("extra_position", position);
		intent.putExtra("extra_industry_tree_bean", fragment.industryTree);
		fragment.startActivity(intent);
	}
}
