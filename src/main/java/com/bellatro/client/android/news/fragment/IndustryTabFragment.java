/*
 * Shows the industries as swipeable pages. The industry list comes from IndustryCache and feeds an
 * IndustryPagerAdapter of IndustryGridFragment pages, with a tab indicator above the pager. The
 * current tab index and the static selectedIndustryCode are updated by page changes and by tab
 * clicks. The selector opens a popup through IndustrySelectorClickListener, and popup picks move
 * the pager. If the cache is empty at start nothing is built, and a later SimpleItem event retries
 * while pagerAdapter is still null.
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
 * 类名：IndustryTabFragment
 * 包路径：com.bellatro.client.android.news.fragment
 * 说明：行业-分类类别tab 左右滑动切换类别 选择tab 左下角有一个下拉按钮，点击为行业选择列表 <br>
 */
public class IndustryTabFragment extends BaseFragment implements
        LazyViewPager.OnPageChangeListener {

    /**
     * Package-private, like arrowView, dividerView, pagerAdapter, industryTrees and
     * currentTabIndex, so the listener classes in this package can reach it directly.
     */
    @ViewInject(R.id.view_pager)
    LazyViewPager viewPager;  // 可左右滑动的内容视图区域
    @ViewInject(R.id.indicator)
    private TabPageIndicator tabIndicator;   // 显示各个滑动tab的indicator
    @ViewInject(R.id.select_industry)
    private LinearLayout industrySelector;

    @ViewInject(R.id.arrows)
    ImageView arrowView;
    @ViewInject(R.id.app_cut_line)
    View dividerView;

    IndustryPagerAdapter pagerAdapter;
    List<IndustryAndWebsiteBean.IndustryTreeBean> industryTrees;

    /**
     * Updated in onPageSelected and read when the popup opens to highlight the matching row.
     */
    int currentTabIndex;

    public IndustryPopupWindow industryPopup;

    public final View.OnClickListener industrySelectorClickListener = new IndustrySelectorClickListener(this);

    public final IndustryPopupWindow.OnIndexSelectedListener popupSelectListener = new IndustryPopupSelectListener(this);

    /**
     * Static, so IndustryGridItemClickListener can read it without a fragment reference; it is
     * shared by every instance and is replaced once tabs load.
     */
    public static String selectedIndustryCode = "";  // 被选中的行业的code


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.web_site_fragment, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        industrySelector.setOnClickListener(industrySelectorClickListener);

        loadIndustryTabs();
    }

    public void loadIndustryTabs() {
        // A fresh list is built on each call. When the cache yields nothing, pagerAdapter stays
        // null and the tabs stay unset.
        industryTrees = new ArrayList<IndustryAndWebsiteBean.IndustryTreeBean>();
        industryTrees.addAll(IndustryCache.getIndustries(getActivity()));
        // 数据加载完成后，为IndustryPagerAdapter 赋数据，其返回IndustryGridFragment 实例并赋数据
        if (industryTrees.size() > 0) {
            // The pager and the popup both index into this same industryTrees list, so pager
            // positions match list indexes.
            pagerAdapter = new IndustryPagerAdapter(getChildFragmentManager(), industryTrees, IndustryPagerAdapter.TYPE_CATEGORY);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            tabIndicator.setVisibility(View.VISIBLE);
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setOnPageChangeListener(this);

            // The first page's code becomes the default selection before any swipe or tap happens.
            IndustryGridFragment fragment = (IndustryGridFragment) pagerAdapter.getItem(0);
            selectedIndustryCode = fragment.getIndustryCode();  //默认第一个fragment 被选中

            tabIndicator.setTabClickListener(new WebsiteTabClickListener(this));
        }
    }

    public void onEventMainThread(SimpleItem item) {
        // The tabs are rebuilt only while pagerAdapter is null, so events after a successful load
        // change nothing.
        if (item != null && pagerAdapter == null) {
            loadIndustryTabs();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTabIndex = position;
        // The position indexes industryTrees directly because the pager adapter was built from
        // this list.
        selectedIndustryCode = industryTrees.get(position).getCode();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
