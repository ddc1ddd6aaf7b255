/*
 * Shows one tab and pager page per industry taken from IndustryCache, with a tab indicator above
 * the pager. The pager and indicator are set up only when the cache holds at least one industry.
 * Otherwise the fragment waits for a SimpleItem event on the main thread and builds them then. Tab
 * clicks go to TabClickListener, clicks on the select view go to IndustryTabClickListener, and the
 * selected page index is kept in currentPage.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.adapter.IndustryPagerAdapter;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;
import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.model.SimpleItem;
import com.bellatro.client.android.news.widget.IndustryPopupWindow;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.LazyViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业分页列表
 */
public class IndustryPagerFragment extends BaseFragment implements LazyViewPager.OnPageChangeListener {
    @ViewInject(R.id.view_pager)
    LazyViewPager viewPager;

    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;

    @ViewInject(R.id.select_industry)
    private LinearLayout selectIndustryView;

    @ViewInject(R.id.arrows)
    ImageView arrowView;

    @ViewInject(R.id.app_cut_line)
    View cutLine;

    public IndustryPopupWindow industryPopup;

    List<IndustryAndWebsiteBean.IndustryTreeBean> industries;
    int currentPage;
    IndustryPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before super.onCreateView, which injects the @ViewInject fields into this view.
        rootView = inflater.inflate(R.layout.head_line_fragment, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selectIndustryView.setOnClickListener(selectClickListener);
        // Runs after onCreateView, so the injected views already exist.
        loadIndustries();
    }

    public void loadIndustries() {
        // A fresh list on each call, so a later reload does not append to the previous industries.
        industries = new ArrayList<>();
        industries.addAll(IndustryCache.getIndustries(getActivity()));

        if (industries.size() > 0) {
            pagerAdapter = new IndustryPagerAdapter(getChildFragmentManager(), industries, IndustryPagerAdapter.TYPE_INDUSTRY);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(viewPager);
            indicator.setOnPageChangeListener(this);
            indicator.setTabClickListener(new TabClickListener(this));
        }
    }

    /**
     * Created with the instance, so it exists before onActivityCreated attaches it.
     */
    public final View.OnClickListener selectClickListener = new IndustryTabClickListener(this);

    public final IndustryPopupWindow.OnIndexSelectedListener industrySelectListener = new IndustryTabSelectListener(this);

    public void onEventMainThread(SimpleItem event) {
        // Builds the pager only while no adapter exists yet, so events after a successful load are
        // ignored.
        if (event != null && pagerAdapter == null) {
            loadIndustries();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        this.currentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
