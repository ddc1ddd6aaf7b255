/*
 * Opens NewsDetailActivity for a tapped collect row, passing the row's site, news and industry ids
 * as the extras "extra_site_id", "extra_news_id" and "extra_industry_id". It keeps the fragment
 * only to get the activity and to start the new screen.
 */
package com.bellatro.client.android.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.news.NewsDetailActivity;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;

class HeadLineItemClickListener implements AdapterView.OnItemClickListener {
	final HeadLineFragment fragment;

	HeadLineItemClickListener(HeadLineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// Null items and any object that is not a LinksBean are ignored, so header or footer rows
		// do nothing.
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
