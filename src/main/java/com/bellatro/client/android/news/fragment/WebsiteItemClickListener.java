/*
 * Opens NewsDetailActivity for a tapped news row on a website's list, passing the row's site, news
 * and industry ids as extras. The fragment is used only for the activity and to start the new
 * screen.
 */
package com.bellatro.client.android.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.news.NewsDetailActivity;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;

class WebsiteItemClickListener implements AdapterView.OnItemClickListener {
	final WebsiteListFragment fragment;

	WebsiteItemClickListener(WebsiteListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// Null items and any object that is not a LinksBean, such as footer rows, are ignored.
		if (item == null || !(item instanceof HeadLineAdapterBean.LinksBean))
			return;
		HeadLineAdapterBean.LinksBean linksBean = (HeadLineAdapterBean.LinksBean) item;
		Intent intent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
		intent.putExtra("extra_site_id", linksBean.getWebSitId());
		intent.putExtra("extra_news_id", linksBean.getId());
		intent.putExtra("extra_industry_id", linksBean.getInId());
		fragment.startActivity(intent);
	}
}
