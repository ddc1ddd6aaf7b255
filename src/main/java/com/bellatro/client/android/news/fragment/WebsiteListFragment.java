/*
 * Lists one website's news in pages. The website bean comes from the arguments and the adapter is
 * built in onActivityCreated. loadData shows loading and requests a page of 20 with a new
 * HeadLineRequestCallback, which posts ParseHeadLineRunnable to fill the adapter. isRefreshing is
 * stored on the fragment for each load and read back by both of those classes.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bellatro.client.android.news.adapter.HeadLineAdapter;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;

/**
 * 类名：WebsiteListFragment
 * 包路径：com.bellatro.client.android.news.fragment
 * 说明：工业网站详情，新闻列表 <br>
 */
public class WebsiteListFragment extends PullToRefreshListFragment {

	public static final String ARGUMENT_INDUSTRY_TREE_BEAN = "argument_industry_tree_bean";
	public static final String ARGUMENT_WEBSITE_BEAN = "argument_wesite_bean";

	HeadLineAdapter adapter;
	/**
	 * The callback and runnable read this field rather than a copy, so it reflects the most recent
	 * loadData call.
	 */
	boolean isRefreshing;

	private IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean website;

	private final AdapterView.OnItemClickListener itemClickListener = new WebsiteItemClickListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			website = (IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean) bundle.getSerializable(ARGUMENT_WEBSITE_BEAN);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new HeadLineAdapter(getActivity(), getListView());
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getListView().setOnItemClickListener(itemClickListener);
	}

	public String getWebsiteIdString() {
		return website != null ? String.valueOf(website.getId()) : null;
	}

	public String getIndustryIdString() {
		// Precondition: website was set from the arguments, since there is no null check here.
		return String.valueOf(website.getIndustryId());
	}

	@Override
	public void loadData(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
		showLoading(this.isRefreshing);
		// Without a website the loading state is still shown, but no request is made.
		if (website != null) {
			requestWebsiteNews();
		}
	}

	private void requestWebsiteNews() {
		// nextPage(isRefreshing) chooses the page number, 20 is the page size, and the industry
		// and site ids are sent as strings.
		getApiClient().loadNewsBySqtIndustry(nextPage(isRefreshing), 20,
				String.valueOf(website.getIndustryId()), String.valueOf(website.getId()), new HeadLineRequestCallback(this));
	}

	@Override
	public void loadMore() {
		// Only delegates to the base class.
		super.loadMore();
	}
}
