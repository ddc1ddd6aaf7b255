/*
 * Pages through the websites of one industry in a view pager with a tab strip, plus a dropdown
 * popup for jumping to a website. The industry tree and start index come from the intent. Fields
 * without private are shared with the dropdown, dismiss, tab and selection listener classes, which
 * read and update them directly. currentPosition follows the pager through onPageSelected, so the
 * popup can highlight the page on screen.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellatro.client.android.news.adapter.IndustryPagerAdapter;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;
import com.bellatro.client.android.news.widget.WebsitePopupWindow;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.LazyViewPager;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 网站列表
 */
public class WebsiteListActivity extends AbstractBaseActivity implements LazyViewPager.OnPageChangeListener {

    /**
     * 网站树
     */
    public static final String EXTRA_INDUSTRY_TREE_BEAN = "extra_industry_tree_bean";
    /**
     * initialPosition
     */
    public static final String EXTRA_POSITION = "extra_position";
    @ViewInject(R.id.view_pager)
    LazyViewPager viewPager;
    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;
    @ViewInject(R.id.select_industry)
    private LinearLayout selectIndustryLayout;
    @ViewInject(R.id.arrows)
    ImageView arrowImage;
    @ViewInject(R.id.app_cut_line)
    View cutLine;
    IndustryAndWebsiteBean.IndustryTreeBean industryTree;
    /**
     * Page index last reported by onPageSelected; 0 until that first runs.
     */
    int currentPosition;
    private IndustryPagerAdapter pagerAdapter;
    private int initialPosition;
    /**
     * Null until the dropdown is first clicked while a website list exists. The dropdown listener
     * creates it and keeps it here.
     */
    WebsitePopupWindow websitePopup;

    public final View.OnClickListener dropdownClickListener = new IndustryDropdownClickListener(this);
    public final WebsitePopupWindow.OnWebsiteSelectedListener websiteSelectListener = new WebsiteSelectListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_website_new_list);

        industryTree = (IndustryAndWebsiteBean.IndustryTreeBean) getIntent().getSerializableExtra(EXTRA_INDUSTRY_TREE_BEAN);
        // Defaults to the first website when no position is given.
        initialPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

        if (industryTree == null) {
            finish();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        getTitleBar().navLeftLayout.setVisibility(View.INVISIBLE);
        getTitleBar().navRightLayout.setVisibility(View.INVISIBLE);
        getTitleBar().showBackButton();
        getTitleBar().navLeftButton.setImageResource(R.drawable.icon_back_white);
        getTitleBar().titleLabel.setText(industryTree.getName());
    }

    @Override
    public void initData() {
        selectIndustryLayout.setOnClickListener(dropdownClickListener);
    }

    @Override
    public void initListeners() {
        pagerAdapter = new IndustryPagerAdapter(getSupportFragmentManager(), industryTree, 3);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        indicator.setVisibility(View.VISIBLE);
        // The indicator takes over the pager's page-change callbacks, so this activity registers
        // through the indicator to receive them.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        indicator.setTabClickListener(new TabClickListener(this));

        // 处理跳转到指定网站的初始化事件
        websiteSelectListener.onSelected(initialPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and is consumed. Only when no popup is showing does it
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissPopup()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whether a popup was actually open and has been closed. onKeyDown uses this to decide
     * whether to consume Back.
     */
    public boolean dismissPopup() {
        boolean dismissed = false;
        if (websitePopup != null && websitePopup.isShowing()) {
            websitePopup.dismiss();
            dismissed = true;
        }
        return dismissed;
    }

    @Override
    public void onPageScrolled(int i1, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Kept for the dropdown, which selects this index in the popup before showing it.
        currentPosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
