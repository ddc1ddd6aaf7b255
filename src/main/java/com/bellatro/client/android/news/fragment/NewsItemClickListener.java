/*
 * Opens the news detail screen for a tapped news row, passing the site, news and industry ids as
 * extras.
 */
package com.bellatro.client.android.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.news.NewsDetailActivity;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;

class NewsItemClickListener implements AdapterView.OnItemClickListener {
    final IndustryNewsFragment fragment;

    NewsItemClickListener(IndustryNewsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, or an item of another type, opens nothing.
        Object object = parent.getItemAtPosition(position);
        if (object != null) {
            if (object instanceof HeadLineAdapterBean.LinksBean) {
                HeadLineAdapterBean.LinksBean data = (HeadLineAdapterBean.LinksBean) object;
                Intent intent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
                intent.putExtra("extra_site_id", data.getWebSitId());
                intent.putExtra("extra_news_id", data.getId());
                intent.putExtra("extra_industry_id", data.getInId());
                fragment.startActivity(intent);
            }
        }
    }
}
