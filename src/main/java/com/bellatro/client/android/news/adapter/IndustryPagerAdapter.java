/*
 * Supplies pager pages and tab titles from one of two sources picked by type: a list of industries
 * for TYPE_INDUSTRY and TYPE_CATEGORY, or the website list of a single industry for TYPE_WEBSITE.
 * getItem first asks PagerFragmentRegistry for an existing fragment keyed by industry code or
 * website id. It creates a new fragment only when none is found. getCount and getPageTitle read
 * the same source, so page counts and titles stay aligned.
 */
package com.bellatro.client.android.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean.IndustryTreeBean;
import com.bellatro.client.android.news.fragment.BaseFragment;
import com.bellatro.client.android.news.fragment.PagerFragmentRegistry;

import java.util.List;

/**
 * @Module 用于头条或者分类获取分类名称的Adapter
 */

public class IndustryPagerAdapter extends FragmentPagerAdapter {
	public static final int TYPE_INDUSTRY = 1;
	public static final int TYPE_CATEGORY = 2;
	public static final int TYPE_WEBSITE = 3;
	private List<IndustryTreeBean> industries;
	private IndustryTreeBean industry;
	private FragmentManager fragmentManager;
	private int type;
	public static final String RECOMMEND_CODE = "0000";
	public static final String RECOMMEND_NAME = "推荐";
	public IndustryPagerAdapter(FragmentManager fm, List<IndustryTreeBean> industries, int type) {
		super(fm);
		fragmentManager = fm;
		this.industries = industries;
		this.type = type;
		// Inserts the recommend entry at index 0 of the caller's own list, so industries [A, B]
		// become [recommend, A, B] with count 3, and building a second adapter on the same list
		// inserts it again.
		if (type == TYPE_INDUSTRY) {
			IndustryTreeBean bean = new IndustryTreeBean();
			bean.setCode(RECOMMEND_CODE);
			bean.setName(RECOMMEND_NAME);
			this.industries.add(0,bean);
		}
	}

	/**
	 * Leaves industries null, so with TYPE_INDUSTRY or TYPE_CATEGORY getCount returns 0.
	 */
	public IndustryPagerAdapter(FragmentManager fm,IndustryTreeBean industry,int type) {
		super(fm);
		fragmentManager = fm;
		this.industry = industry;
		this.type = type;
	}



	/**
	 * Does nothing and does not call the superclass, so this adapter does not detach the fragments
	 * of pages that move away.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		if (type == TYPE_INDUSTRY) {
			fragment = PagerFragmentRegistry.findHeadLineFragment(industries.get(position).getCode());
			if (fragment == null) {
				fragment = PagerFragmentRegistry.createHeadLineFragment(industries.get(position));
			}
		} else if(type == TYPE_CATEGORY){
			fragment = PagerFragmentRegistry.findWebsiteFragment(industries.get(position).getCode());
			if (fragment == null) {
				fragment = PagerFragmentRegistry.createWebsiteFragment(industries.get(position));
			}
		} else if(type == TYPE_WEBSITE){
			// Website fragments are keyed by the website id converted to a string.
			fragment = PagerFragmentRegistry.findWebsiteBeanFragment(String.valueOf(industry.getWebsits().get(position)
					.getId()));
			if (fragment == null) {
				fragment = PagerFragmentRegistry.createWebsiteBeanFragment(industry.getWebsits().get(position));
			}
		}

		return fragment;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (type == TYPE_WEBSITE) {
			if (industry != null && industry.getWebsits() != null) {
				size = industry.getWebsits().size();
			}
		}else if (industries != null) {
			size = industries.size();
		}
		return size;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String name = "";
		if (type == TYPE_WEBSITE) {
			if (industry != null && industry.getWebsits() != null) {
				name = industry.getWebsits().get(position).getName();
			}
		}else if (industries != null) {
			name = industries.get(position).getName();
		}
		return name == null ? "" : name;
	}
}
